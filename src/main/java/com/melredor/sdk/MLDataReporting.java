/*
 * MLSDK checks isSupportMethod with "login", "loginResponse" or "pay" before calling those
 * methods.
 */
package com.melredor.sdk;

/**
 * 数据上报插件，MLSDK 先用 isSupportMethod 判断再调用
 */
public interface MLDataReporting {
	boolean isSupportMethod(String methodName);

	void login();

	void loginResponse(String data);

	void switchLogin();

	void pay(MLPayParams payParams);

	void submitExtraData(MLUserExtraData userExtraData);

	void logout();

	void exit();

	void customExtraData(String dataString);
}
