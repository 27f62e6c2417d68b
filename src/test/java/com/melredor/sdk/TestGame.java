package com.melredor.sdk;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in tests: starts the SDK on an activity and records each callback as a line.
 */
public class TestGame implements MLSDKListener {
    public final List<String> calls = new CopyOnWriteArrayList<String>();
    public final Activity activity;

    public TestGame(String androidId) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        MLSDK.getInstance().init(activity, this);
    }

    public void onResult(int code, String msg) {
        calls.add("onResult " + code + " " + msg);
    }

    public void onLoginResult(String data) {
        calls.add("onLoginResult " + data);
    }

    public void onLogout() {
        calls.add("onLogout");
    }

    public void onCustomData(String data) {
        calls.add("onCustomData " + data);
    }

    /** Runs the main looper until a log line under tag contains text, or 10 s pass. */
    public static boolean awaitLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                if (item.msg.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(50);
        }
        return false;
    }
}
