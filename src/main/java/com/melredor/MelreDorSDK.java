/*
 * A thin facade that gets channel, bid and device id from MLSDK, so each of them needs MLSDK.init
 * to have loaded the config first.
 */
package com.melredor;

import android.content.Context;

import com.melredor.sdk.MLSDK;

public class MelreDorSDK {
	private static MelreDorSDK instance;

	public static MelreDorSDK getInstance() {
		if (instance == null) {
			instance = new MelreDorSDK();
		}
		return instance;
	}

	public int getCurrChannel() {
		return MLSDK.getInstance().getCurrChannel();
	}

	public String getCurrChannelBid() {
		return MLSDK.getInstance().getBid();
	}

	public String getImei(Context context) {
		return MLSDK.getInstance().getImei(context);
	}
}
