/*
 * Reads the device's advertising identifiers through MdidSdkHelper and passes them to an
 * AppIdsUpdater as one JSON string. getDeviceIds starts the SDK with this object as its listener.
 * When the SDK calls OnSupport, the support flag and the OAID, VAID and AAID are packed into JSON
 * and forwarded. supportOaid starts true, and getDeviceIds can only clear it.
 */
package com.melredor.sdk.deviceUtils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.melredor.sdk.log.MLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MiitHelper implements IIdentifierListener {
    private AppIdsUpdater _listener;
    private boolean supportOaid;

    public MiitHelper(AppIdsUpdater callback) {
        this._listener = callback;
        supportOaid = true;
        MLLog.isDebug(true);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // With no supplier the method returns early, so the listener is never called and gets no
        // identifiers for this request.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        JSONObject jsonObject = new JSONObject();
        try {
            // The flag is stored as the text "true" or "false", not as a JSON boolean.
            jsonObject.put("support", isSupport ? "true" : "false");
            // Android's JSONObject.put removes the key when the value is null, so a missing
            // identifier leaves its key out of the JSON.
            jsonObject.put("OAID", oaid);
            jsonObject.put("VAID", vaid);
            jsonObject.put("AAID", aaid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("MLSDK","data:" + jsonObject.toString());
        if (_listener != null) {
            _listener.OnIdsAvalid(jsonObject.toString());
        }
    }

    public void getDeviceIds(Context cxt) {
        long timestart = System.currentTimeMillis();
        // Only the InitSdk call itself is timed.
        int errCode = MdidSdkHelper.InitSdk(cxt, true, this);
        Log.d("MLSDK","MiitHelper:" + (System.currentTimeMillis() - timestart));
        // 部分返回值表示不支持OAID，其余返回值不改变当前状态
        if (errCode == 1008612) {
            // Codes 1008611, 1008612 and 1008615 clear the flag. 1008613, 1008614 and any other
            // code leave it unchanged.
            supportOaid = false;
        } else if (errCode == 1008613) {
        } else if (errCode == 1008611) {
            supportOaid = false;
        } else if (errCode == 1008614) {
        } else if (errCode == 1008615) {
            supportOaid = false;
        }
        Log.d("MLSDK","return value: " + errCode);
    }

    /**
     * Returns true until getDeviceIds sees one of the clearing codes. Nothing here sets it back to
     * true afterwards.
     */
    public boolean getIsSupportOAID() {
        return supportOaid;
    }
}
