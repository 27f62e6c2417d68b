/*
 * MLSDK hands results, login data, logouts and custom data to the game here.
 */
package com.melredor.sdk;

/**
 * 游戏实现的回调
 */
public interface MLSDKListener {
	void onResult(int code, String msg);

	void onLoginResult(String data);

	void onLogout();

	void onCustomData(String data);
}
