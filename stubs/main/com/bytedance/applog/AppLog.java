package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Stand-in for the AppLog analytics SDK: logs each call, through the configured ILogger once init
 * has set one, and at init hands the device's OAID (from the MSA stand-in) to the observer.
 */
public class AppLog {
    private static ILogger logger;
    private static IOaidObserver oaidObserver;

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    /**
     * Only logs the settings and asks MdidSdkHelper for the OAID; unlike the AppLog SDK, it starts
     * no event collection or upload.
     */
    public static void init(Context context, InitConfig config) {
        logger = config.logger;
        log("init appId=" + config.appId + " channel=" + config.channel + " uriConfig=" + config.uriConfig
                + " enablePlay=" + config.enablePlay + " autoStart=" + config.autoStart);
        MdidSdkHelper.InitSdk(context, false, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if (supplier != null && oaidObserver != null) {
                    oaidObserver.onOaidLoaded(new IOaidObserver.Oaid(supplier.getOAID()));
                }
            }
        });
    }

    public static void setUserUniqueID(String id) {
        log("setUserUniqueID " + id);
    }

    public static void onPause(Context context) {
        log("onPause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        log("onResume " + context.getClass().getSimpleName());
    }

    static void log(String message) {
        if (logger != null) {
            logger.log(message, null);
        } else {
            Log.d("AppLog", message);
        }
    }
}
