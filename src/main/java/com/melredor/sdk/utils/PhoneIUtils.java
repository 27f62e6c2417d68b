/*
 * Answers a device id, preferring the telephony device id and falling back to the OAID that
 * MLSDK.init stores through setMsaId; it answers null when neither is known.
 */
package com.melredor.sdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneIUtils {
	private static String msaId;

	public static void setMsaId(String id) {
		msaId = id;
	}

	/**
	 * 能读到设备号时用设备号，否则用 MSA 的 id
	 */
	public static String getImei(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			// 没有权限或系统不允许时读不到设备号
		}
		if (imei == null || imei.length() == 0) {
			return msaId;
		}
		return imei;
	}
}
