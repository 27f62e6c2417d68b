/*
 * A singleton entry point. init loads the developer config, sets up the device-id lookup and the
 * GDT and Manwei plug-ins, and keeps the host activity and the game's listener, so every other
 * method expects init to have run. login, pay, logout and exit go to ManweiSDK, and also to the
 * data-reporting plug-in where it says it supports them. Results go back to the game's listener,
 * and login verification stores the access token that later requests read.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.melredor.sdk.deviceUtils.AppIdsUpdater;
import com.melredor.sdk.deviceUtils.MiitHelper;
import com.melredor.sdk.manling.ManweiSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.PhoneIUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：游戏通过它初始化并调用各插件
 */
public class MLSDK {
	private static MLSDK instance;
	/**
	 * The host activity from the latest init; getApplication and runOnMainThread use it, so they
	 * throw before init.
	 */
	private Activity context;
	private MLSDKListener listener;
	private MLSDKParams sdkParams;
	private MLDataReporting dataReporting;
	private String accessToken;
	private List<MLActivityCallbackAdapter> activityCallbacks = new ArrayList<MLActivityCallbackAdapter>();

	public static MLSDK getInstance() {
		if (instance == null) {
			instance = new MLSDK();
		}
		return instance;
	}

	private MLSDK() {
	}

	public void init(Activity activity, MLSDKListener listener) {
		this.context = activity;
		this.listener = listener;
		// 插件初始化时重新注册生命周期回调
		activityCallbacks.clear();
		try {
			InputStream in = activity.getAssets().open("ml_developer_config.properties");
			sdkParams = new MLSDKParams(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new MiitHelper(new AppIdsUpdater() {
			@Override
			public void OnIdsAvalid(String ids) {
				try {
					// optString with a null fallback stores null when the ids carry no OAID, which
					// leaves getImei with no fallback id.
					PhoneIUtils.setMsaId(new JSONObject(ids).optString("OAID", null));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).getDeviceIds(activity);
		// The plug-ins start after sdkParams is set because they receive it; dataReporting must be
		// set before login or pay, since both call it directly.
		GDTSDK.getInstance().onApplicationCreate(sdkParams);
		dataReporting = new GDTDataReport(activity);
		ManweiSDK.getInstance().initSDK(activity, sdkParams);
	}

	public Activity getContext() {
		return context;
	}

	public Application getApplication() {
		return context.getApplication();
	}

	public MLSDKParams getSDKParams() {
		return sdkParams;
	}

	public String getMainURL() {
		return sdkParams.getString("ML_MAIN_URL");
	}

	public int getCurrChannel() {
		// The value is parsed with Integer.parseInt, so a missing or non-numeric ML_CHANNEL throws
		// NumberFormatException.
		return sdkParams.getInt("ML_CHANNEL");
	}

	public String getBid() {
		return sdkParams.getString("ML_BID");
	}

	public String getAppKey() {
		return sdkParams.getString("ML_APP_KEY");
	}

	public String getImei(Context context) {
		return PhoneIUtils.getImei(context);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setActivityCallback(MLActivityCallbackAdapter callback) {
		activityCallbacks.add(callback);
	}

	public void onPause() {
		for (MLActivityCallbackAdapter callback : activityCallbacks) {
			callback.onPause();
		}
	}

	public void onResume() {
		for (MLActivityCallbackAdapter callback : activityCallbacks) {
			callback.onResume();
		}
	}

	public void runOnMainThread(Runnable runnable) {
		// Runs at once when already on the UI thread; otherwise the runnable is posted to it.
		context.runOnUiThread(runnable);
	}

	public void onResult(int code, String msg) {
		listener.onResult(code, msg);
	}

	public void onLogout() {
		listener.onLogout();
	}

	public void onCustomData(String data) {
		listener.onCustomData(data);
	}

	/**
	 * 渠道登录成功后到服务器验证，结果交给各插件和游戏
	 */
	public void onLoginResult(final Map<String, String> loginParams) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... args) {
				Map<String, String> params = new HashMap<String, String>(loginParams);
				params.put("channelId", "" + getCurrChannel());
				Map<String, String> paramHeader = MLHttpUtils.getHeaderParams();
				paramHeader.put("X-App-Sign", MLHttpUtils.Sign(params, paramHeader, getAppKey()));
				return MLHttpUtils.sendPost(getMainURL() + "/user/login", params, paramHeader);
			}

			@Override
			protected void onPostExecute(String result) {
				String data;
				try {
					JSONObject json = new JSONObject(result);
					// Every failure ends in onResult(5, "Login fail") and nobody else hears of the
					// login: a null reply, bad JSON, a result other than 200, or a missing data or
					// accessToken.
					if (json.getInt("result") != 200) {
						throw new Exception("login verify fail");
					}
					JSONObject dataJson = json.getJSONObject("data");
					// The token is stored before the plug-ins and the game are told, so requests
					// they start already carry it.
					accessToken = dataJson.getString("accessToken");
					data = dataJson.toString();
				} catch (Exception e) {
					e.printStackTrace();
					onResult(5, "Login fail");
					return;
				}
				ManweiSDK.getInstance().loginResponse(data);
				if (dataReporting.isSupportMethod("loginResponse")) {
					dataReporting.loginResponse(data);
				}
				// The game hears last, after ManweiSDK and the reporting plug-in have received the
				// same data string.
				listener.onLoginResult(data);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void login() {
		ManweiSDK.getInstance().login();
		if (dataReporting.isSupportMethod("login")) {
			dataReporting.login();
		}
	}

	public void pay(MLPayParams payParams, Map<String, String> map) {
		ManweiSDK.getInstance().toChannelPayExt(context, payParams, map);
		ManweiSDK.getInstance().checkOrder(payParams);
		if (dataReporting.isSupportMethod("pay")) {
			dataReporting.pay(payParams);
		}
	}

	public void logout() {
		ManweiSDK.getInstance().logout(1);
	}

	public void exit() {
		ManweiSDK.getInstance().exit();
	}

	public void submitExtraData(MLUserExtraData extraData) {
		ManweiSDK.getInstance().submitExtraData(extraData);
	}
}
