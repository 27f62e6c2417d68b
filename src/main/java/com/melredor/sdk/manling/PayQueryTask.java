/*
 * The request runs in doInBackground. Its reply, which is null when the request fails, reaches
 * dealSixTTData on the main thread together with isPayed.
 */
package com.melredor.sdk.manling;

import android.os.AsyncTask;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks tfuserdata for the player's cumulative charge and hands the answer to dealSixTTData;
 * isPayed says whether a paid order waits to be reported.
 */
final class PayQueryTask extends AsyncTask {
    final ManweiSDK sdk;
    final boolean isPayed;

    PayQueryTask(ManweiSDK manweiSDK, boolean isPayed) {
        sdk = manweiSDK;
        this.isPayed = isPayed;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Map query = new HashMap();
        // The only field is the token stored by login verification; before a successful login it
        // is null and is sent as the text "null".
        query.put("accessToken", MLSDK.getInstance().getAccessToken());
        // No headers are sent, so unlike the order and login requests this one carries no
        // signature.
        return MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/Adm/IData/API/tfuserdata", query, new HashMap());
    }

    @Override
    protected final void onPostExecute(Object result) {
        sdk.dealSixTTData(isPayed, (String) result);
    }
}
