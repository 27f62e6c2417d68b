package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

/**
 * Stand-in for the MSA device-id SDK: derives the ids from the device's ANDROID_ID and answers 0;
 * a device with no ANDROID_ID answers 1008612 (device not supported).
 */
public class MdidSdkHelper {
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.length() == 0) {
            listener.OnSupport(false, null);
            return 1008612;
        }
        // Unlike the MSA SDK, which gets the ids from the device maker's id service, this stub
        // gives name-based UUIDs of kind plus ANDROID_ID, fixed per device.
        listener.OnSupport(true, new IdSupplier() {
            private String id(String kind) {
                return UUID.nameUUIDFromBytes((kind + androidId).getBytes()).toString();
            }

            @Override
            public String getOAID() {
                return id("OAID");
            }

            @Override
            public String getVAID() {
                return id("VAID");
            }

            @Override
            public String getAAID() {
                return id("AAID");
            }
        });
        return 0;
    }
}
