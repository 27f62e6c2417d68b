/*
 * AppLog callback registered in initWithActivity. When the OAID loads, it keeps the value on
 * ManweiSDK and passes its id to PhoneIUtils.setMsaId.
 */
package com.melredor.sdk.manling;

import android.util.Log;

import com.bytedance.applog.IOaidObserver;
import com.melredor.sdk.utils.PhoneIUtils;

final class OaidObserver implements IOaidObserver {

    final ManweiSDK sdk;
    OaidObserver(ManweiSDK manweiSDK) {
        sdk = manweiSDK;
    }
    public final void onOaidLoaded(Oaid loadedOaid) {
        sdk.oaid = loadedOaid;
        Log.e(ManweiSDK.logTag, "odid" + loadedOaid.id);
        PhoneIUtils.setMsaId(loadedOaid.id);
    }
}
