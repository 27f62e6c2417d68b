package com.manling.account;

import android.app.Activity;
import android.provider.Settings;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel sign-in service: signs the device in at once with a userToken made
 * from its ANDROID_ID; a device with no ANDROID_ID fails with code 1.
 */
public class MelreDor {
    public static void Login(Activity activity, OnLoginListener listener) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() == 0) {
            listener.onFailure(1);
            return;
        }
        try {
            JSONObject result = new JSONObject();
            result.put("loginType", "account");
            result.put("userToken", UUID.nameUUIDFromBytes(("token" + androidId).getBytes()).toString());
            listener.onSuccess(result);
        } catch (JSONException e) {
            listener.onFailure(2);
        }
    }
}
