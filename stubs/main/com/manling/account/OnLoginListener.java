package com.manling.account;

import org.json.JSONObject;

/**
 * Stand-in for the channel sign-in callback.
 */
public interface OnLoginListener {
    void onSuccess(JSONObject result);

    void onFailure(int code);
}
