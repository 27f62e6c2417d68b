/*
 * Posts the current bid as "source" to GameDeductAPI on a worker thread and passes the response
 * text to ManweiSDK.dealTTData on the main thread. When MLSDK has no main URL, or the request
 * throws, the result stays null, and dealTTData ignores a null result.
 */
package com.melredor.sdk.manling;

import android.os.AsyncTask;
import android.util.Log;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

final class DeductTask extends AsyncTask {

    final ManweiSDK sdk;
    DeductTask(ManweiSDK manweiSDK) {
        sdk = manweiSDK;
    }

    private static String requestDeduct() {
        String result = null;

        try {
            Map params = new HashMap();
            params.put("source", MLSDK.getInstance().getBid());
            Map headers = new HashMap();
            Log.d(ManweiSDK.logTag, "doInBackground：" + MLSDK.getInstance().getBid());
            String mainURL = MLSDK.getInstance().getMainURL();
            if (mainURL != null) {
                result = MLHttpUtils.sendPost(mainURL + "/Adm/IData/GameDeduct/GameDeductAPI", params, headers);
                Log.d(ManweiSDK.logTag, result);
            }
        } catch (Exception e) {
            Log.e(ManweiSDK.logTag, e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return requestDeduct();
    }

    @Override
    protected final void onPostExecute(Object resultObj) {
        // doInBackground only ever returns a String or null, so this cast cannot fail.
        sdk.dealTTData((String) resultObj);
    }
}
