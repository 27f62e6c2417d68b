/*
 * Confirm-button handler for the exit dialog. It reports an "exit" custom event to MLSDK as JSON,
 * then finishes the activity and ends the process.
 */
package com.melredor.sdk.manling;

import android.content.DialogInterface;

import com.melredor.sdk.MLSDK;

import org.json.JSONException;
import org.json.JSONObject;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final ExitDialogTask dialogTask;

    ExitConfirmListener(ExitDialogTask task) {
        dialogTask = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("eventName", "exit");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MLSDK.getInstance().onCustomData(jobj.toString());
        MLSDK.getInstance().getContext().finish();
        // finish() alone would leave the process alive. System.exit(0) ends it at once, after the
        // exit event has been handed to MLSDK.
        System.exit(0);
    }
}
