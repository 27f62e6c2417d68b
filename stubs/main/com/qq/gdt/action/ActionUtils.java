package com.qq.gdt.action;

import android.util.Log;

/**
 * Stand-in for the GDT ad-tracking helpers: logs each call under the tag "GDTAction".
 */
public class ActionUtils {
    /**
     * Only logs, unlike GDT, which reports the login action.
     */
    public static void onLogin(String method, boolean isSuccess) {
        Log.d("GDTAction", "onLogin " + method + " " + isSuccess);
    }
}
