/*
 * Turns a dotted R-style name into a resource id in the context's package: R.layout.activity_net
 * looks up layout activity_net, and the answer is 0 when it is absent.
 */
package com.melredor.sdk.utils;

import android.content.Context;

public class ResourceHelper {
	/**
	 * name 形如 "R.layout.activity_net"
	 */
	public static int getIdentifier(Context context, String name) {
		String[] parts = name.split("\\.");
		return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
	}
}
