/*
 * Keeps a static debug switch that isDebug sets.
 */
package com.melredor.sdk.log;

public class MLLog {
	private static boolean debug;

	public static void isDebug(boolean isDebug) {
		debug = isDebug;
	}
}
