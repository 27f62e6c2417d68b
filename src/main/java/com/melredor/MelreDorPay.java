/*
 * Places an order with the server and then opens the pay page. toGetOrder signs and posts the
 * order on a pool thread. Back on the main thread, it starts NetMessageActivity with the returned
 * url and the product name, but only when the server answers 200.
 */
package com.melredor;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MelreDorPay {
	private static MelreDorPay instance;

	public static MelreDorPay getInstance() {
		if (instance == null) {
			instance = new MelreDorPay();
		}
		return instance;
	}

	/**
	 * 向服务器下单，成功后打开支付页面
	 */
	public void toGetOrder(final Activity activity, final MLPayParams payParams, final Map<String, String> map) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... args) {
				// The caller's map is copied, so it stays unchanged; orderId, channelId and
				// extension replace any entries of the same name.
				Map<String, String> params = new HashMap<String, String>(map);
				params.put("orderId", payParams.getOrderID());
				params.put("channelId", "" + MLSDK.getInstance().getCurrChannel());
				params.put("extension", payParams.getExtension());
				Map<String, String> paramHeader = MLHttpUtils.getHeaderParams();
				// The time header is signed together with the params; X-App-Sign is added only
				// after signing, so it is not part of its own hash.
				paramHeader.put("X-App-Sign", MLHttpUtils.Sign(params, paramHeader, MLSDK.getInstance().getAppKey()));
				return MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/payment/pay/getorder", params, paramHeader);
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Any other code shows nothing; a null reply or malformed JSON throws here and
					// is only printed.
					if (json.getInt("result") == 200) {
						Intent intent = new Intent(activity, NetMessageActivity.class);
						intent.putExtra("url", json.getJSONObject("data").getString("url"));
						intent.putExtra("title", map.get("productName"));
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
