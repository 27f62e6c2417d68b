package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the GDT ad-tracking SDK: logs each call under the tag "GDTAction".
 */
public class GDTAction {
    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.d("GDTAction", "init " + userActionSetId);
    }

    /**
     * Only logs the action, unlike the GDT SDK, which sends it to its tracking server.
     */
    public static void logAction(String action) {
        Log.d("GDTAction", action);
    }

    public static void logAction(String action, JSONObject params) {
        Log.d("GDTAction", action + " " + params);
    }

    public static void setUserUniqueId(String userId) {
        Log.d("GDTAction", "setUserUniqueId " + userId);
    }
}
