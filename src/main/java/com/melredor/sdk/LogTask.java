/*
 * Sends the given map as parameters of a GET request to the main URL's "/test/notice" path on a
 * background thread. The reply is only printed, errors are printed and swallowed, and the task
 * always returns an empty string.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.os.AsyncTask;

import com.melredor.sdk.utils.MLHttpUtils;

import java.util.Map;

public class LogTask extends AsyncTask<String, Void, String> {

	private Map<String, String> mapData;
	private Activity activity;

	public LogTask(Activity activity, Map<String, String> mapData) {
		this.activity = activity;
		this.mapData = mapData;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {

		try {
			String adIdUrl = MLSDK.getInstance().getMainURL();
			String result = MLHttpUtils.httpGet(adIdUrl + "/test/notice", mapData);
			System.out.println("result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

}
