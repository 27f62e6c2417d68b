/*
 * Receives the result of MelreDor.Login. A failure reports code 5 to MLSDK. A success marks the
 * SDK as logged in, builds a login map whose keys depend on loginType, reports code 4 and passes
 * the map to onLoginResult.
 */
package com.melredor.sdk.manling;

import com.manling.account.OnLoginListener;
import com.melredor.sdk.MLSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class LoginListener implements OnLoginListener {
    final ManweiSDK sdk;

    LoginListener(ManweiSDK manweiSDK) {
        sdk = manweiSDK;
    }

    @Override
    public final void onFailure(int code) {
        MLSDK.getInstance().onResult(5, "Login fail");
    }

    @Override
    public final void onSuccess(JSONObject jsonObject) {
        try {
            // The state changes before parsing. If userToken is missing, getString throws after
            // this point, and neither onResult nor onLoginResult is called.
            sdk.state = LoginState.StateLogined;
            String loginType = jsonObject.optString("loginType");
            Map loginInfo = new HashMap<String, String>();
            // Any loginType other than "weixin", including a missing one, takes the token branch.
            if (loginType == null || !loginType.equals("weixin")) {
                loginInfo.put("userToken", jsonObject.getString("userToken"));
                loginInfo.put("manling", "manling");
            } else {
                // optString returns "" for missing fields, so the weixin branch cannot throw.
                String code = jsonObject.optString("code");
                String manling = jsonObject.optString("manling");
                loginInfo.put("code", code);
                loginInfo.put("manling", manling);
            }
            MLSDK.getInstance().onResult(4, "Login success");
            MLSDK.getInstance().onLoginResult(loginInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
