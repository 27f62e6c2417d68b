package com.melredor.sdk.manling;

import android.app.Activity;
import android.os.AsyncTask;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

/**
 * Sends params by GET to the main URL plus "/test/notice".
 */
public class LogTask extends AsyncTask {
    private Activity activity;
    private Map params;

    public LogTask(Activity activity, Map params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Sends the raw AsyncTask entry to the String overload. It passes no urls, because the
        // target comes from MLSDK and a raw call's arguments may not be strings.
        return doInBackground(new String[0]);
    }

    protected String doInBackground(String... urls) {
        try {
            String mainURL = MLSDK.getInstance().getMainURL();
            String result = MLHttpUtils.httpGet(mainURL + "/test/notice", params);
            System.out.println("result:" + result);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Always returns an empty string; the response and any failure are only printed.
        return "";
    }
}
