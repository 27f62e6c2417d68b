/*
 * Adapts the GDT reporting wrapper to the MLDataReporting interface. Constructing it initialises
 * the GDTSDK singleton with MLSDK's parameters, and only login, loginResponse and pay are
 * advertised and forwarded; the other calls do nothing.
 */
package com.melredor.sdk;

import android.app.Activity;

import com.melredor.sdk.utils.Arrays;

public class GDTDataReport implements MLDataReporting{
	private String[] supportedMethods = { "login", "loginResponse",
			"pay"};
	public GDTDataReport(Activity context){
		GDTSDK.getInstance().initSDK(MLSDK.getInstance().getSDKParams());
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		// Callers can check this before dispatching; any name outside the three listed is reported
		// unsupported.
		return Arrays.contain(supportedMethods, methodName);
	}
	@Override
	public void login() {
		GDTSDK.getInstance().login();
	}
	@Override
	public void loginResponse(String data) {
		GDTSDK.getInstance().loginResponse(data);
	}
	
	@Override
	public void switchLogin() {
		
	}

	@Override
	public void pay(MLPayParams payParams) {
		GDTSDK.getInstance().pay(payParams);
	}

	@Override
	public void submitExtraData(MLUserExtraData userExtraData) {
		
	}

	@Override
	public void logout() {
		
	}

	@Override
	public void exit() {
		
	}

	@Override
	public void customExtraData(String dataString) {
		
	}
	
	
}
