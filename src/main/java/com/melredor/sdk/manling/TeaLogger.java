/*
 * Logger that initWithActivity gives to AppLog. It writes each message to logcat at debug level
 * under "TeaLog1.0" and drops the throwable.
 */
package com.melredor.sdk.manling;

import android.util.Log;

import com.bytedance.applog.ILogger;

final class TeaLogger implements ILogger {
    final ManweiSDK sdk;

    TeaLogger(ManweiSDK manweiSDK) {
        sdk = manweiSDK;
    }

    public final void log(String message, Throwable throwable) {
        Log.d("TeaLog1.0", "message:" + message);
    }
}
