package com.bytedance.applog;

/**
 * Stand-in for AppLog's game event helper: logs each event through AppLog.
 */
public class GameReportHelper {
    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.log("register method=" + method + " success=" + isSuccess);
    }

    /**
     * Only writes a log line, unlike AppLog, which records the purchase event for upload.
     */
    public static void onEventPurchase(String type, String name, String id, int num, String channel, String currency,
            boolean isSuccess, int amount) {
        AppLog.log("purchase type=" + type + " name=" + name + " id=" + id + " num=" + num + " channel=" + channel
                + " currency=" + currency + " success=" + isSuccess + " amount=" + amount);
    }
}
