/*
 * Lifecycle callbacks that initWithActivity registers with MLSDK. Most of them only log or do
 * nothing. onPause and onResume also notify AppLog, but only when TouTiao reporting was enabled
 * during init.
 */
package com.melredor.sdk.manling;

import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.melredor.sdk.MLActivityCallbackAdapter;
import com.melredor.sdk.MLSDK;

final class ManweiActivityCallback extends MLActivityCallbackAdapter {

    final ManweiSDK sdk;
    ManweiActivityCallback(ManweiSDK manweiSDK) {
        sdk = manweiSDK;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void onBackPressed() {
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public final void onCreate() {
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Log.d(ManweiSDK.logTag, "onNewIntent.....");
    }

    @Override
    public final void onPause() {
        Log.d(ManweiSDK.logTag, "onPause.....");
        // touTiaoEnabled is only set just before AppLog.init, so AppLog gets pause and resume
        // events only once it has been configured.
        if (sdk.touTiaoEnabled) {
            // Uses MLSDK's current activity, not an activity passed to the callback.
            AppLog.onPause(MLSDK.getInstance().getContext());
        }
    }

    @Override
    public final void  onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(ManweiSDK.logTag, "onRequestPermissionsResult.....");
    }

    @Override
    public final void onRestart() {
        Log.d(ManweiSDK.logTag, "onRestart.....");
    }

    @Override
    public final void onResume() {
        Log.d(ManweiSDK.logTag, "onResume.....");
        if (sdk.touTiaoEnabled) {
            // Pairs with the onPause call so AppLog sees each foreground period.
            AppLog.onResume(MLSDK.getInstance().getContext());
        }
    }

    @Override
    public final void onStart() {
        Log.d(ManweiSDK.logTag, "onStart.....");
    }

    @Override
    public final void onStop() {
        Log.d(ManweiSDK.logTag, "onStop.....");
    }
}
