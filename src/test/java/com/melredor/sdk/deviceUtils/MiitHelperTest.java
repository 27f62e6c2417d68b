/*
 * Checks MiitHelper, which reads device ids through the MSA SDK interfaces. On a device with ids
 * it must pass them as one JSON string to the callback given to its constructor and report OAID
 * support, and MLSDK.getImei must then return that OAID. With a null device name nothing reaches
 * the callback and OAID is not supported.
 */
package com.melredor.sdk.deviceUtils;

import android.app.Activity;

import com.melredor.sdk.MLSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melredor.example.ExampleRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MiitHelperTest {
    @Test
    public void idsReachUpdaterAndOaidServesAsImei() throws Exception {
        Activity game = start("ids-device").get();
        List<String> ids = new ArrayList<String>();
        // ids::add collects each string the helper hands its callback, so ids.get(0) is the first
        // JSON it produced.
        MiitHelper helper = new MiitHelper(ids::add);
        helper.getDeviceIds(game);
        JSONObject json = new JSONObject(ids.get(0));
        assertEquals("true", json.getString("support"));
        assertTrue(helper.getIsSupportOAID());
        // getImei is expected to return the OAID once the helper has read it.
        assertEquals(json.getString("OAID"), MLSDK.getInstance().getImei(game));
    }

    @Test
    public void deviceWithoutAndroidIdDoesNotSupportOaid() throws Exception {
        List<String> ids = new ArrayList<String>();
        MiitHelper helper = new MiitHelper(ids::add);
        helper.getDeviceIds(start(null).get());
        assertFalse(helper.getIsSupportOAID());
        assertTrue(ids.isEmpty());
    }
}
