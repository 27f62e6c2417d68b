/*
 * Builds and shows the exit confirmation dialog on MLSDK's activity. ManweiSDK.exit posts this
 * task to the main thread, where the dialog must be created.
 */
package com.melredor.sdk.manling;

import android.app.AlertDialog;

import com.melredor.sdk.MLSDK;

final class ExitDialogTask implements Runnable {

    final ManweiSDK sdk;
    ExitDialogTask(ManweiSDK manweiSDK) {
        sdk = manweiSDK;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MLSDK.getInstance().getContext());
        builder.setTitle("退出框");
        builder.setMessage("确认退出？");
        // Tapping outside the dialog or pressing back also dismisses it, just like the cancel
        // button.
        builder.setCancelable(true);
        builder.setPositiveButton("取消", new ExitCancelListener(this));
        // Cancel sits in the positive slot and confirm in the neutral slot.
        builder.setNeutralButton("确认", new ExitConfirmListener(this));
        AlertDialog alert = builder.create();
        alert.show();
    }
}
