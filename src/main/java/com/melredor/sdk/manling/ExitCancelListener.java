/*
 * Cancel-button handler for the exit dialog. It does nothing, so the dialog simply closes and the
 * app keeps running.
 */
package com.melredor.sdk.manling;

import android.content.DialogInterface;

final class ExitCancelListener implements DialogInterface.OnClickListener {
    final ExitDialogTask dialogTask;

    ExitCancelListener(ExitDialogTask task) {
        dialogTask = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
