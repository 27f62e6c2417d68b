/*
 * Bound to the main looper, so handleMessage runs on the main thread whichever thread sends the
 * message.
 */
package com.melredor.sdk.manling;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives OrderCheckTask's result on the main thread and passes it to onOrderChecked.
 */
final class ManweiHandler extends Handler {
    final ManweiSDK sdk;

    ManweiHandler(ManweiSDK manweiSDK) {
        super(Looper.getMainLooper());
        sdk = manweiSDK;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages with any other what are ignored; obj has to be a String or null.
        if (msg.what == sdk.checkOrderMsgId) {
            ManweiSDK.onOrderChecked(sdk, (String) msg.obj);
        }
    }
}
