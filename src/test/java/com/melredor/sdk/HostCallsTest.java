/*
 * Drives the SDK's host-facing calls (exit, submitExtraData and the activity lifecycle) against an
 * example game activity under Robolectric. Each test starts its own activity with a distinct
 * device name. Effects are checked through the callbacks the game recorded in game.calls and
 * through per-tag log counts.
 */
package com.melredor.sdk;

import android.app.AlertDialog;

import com.melredor.example.ExampleGameActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.melredor.example.ExampleRun.logCount;
import static com.melredor.example.ExampleRun.pressExitDialog;
import static com.melredor.example.ExampleRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HostCallsTest {
    @Test
    public void exitCancelKeepsGameAndConfirmTellsGameThenEndsIt() throws Exception {
        ExampleGameActivity game = start("exit-device").get();
        MLSDK.getInstance().exit();
        // BUTTON_POSITIVE acts as the cancel choice in this dialog, as the test name says, so the
        // game must not be finishing afterwards and a second exit call can reopen the dialog.
        assertFalse(pressExitDialog(AlertDialog.BUTTON_POSITIVE));
        assertFalse(game.isFinishing());
        MLSDK.getInstance().exit();
        assertTrue(pressExitDialog(AlertDialog.BUTTON_NEUTRAL));
        // Index 1 because calls.get(0) is the init result recorded at start; confirming must hand
        // the game an exit event through onCustomData before the activity finishes.
        assertEquals("onCustomData {\"eventName\":\"exit\"}", game.calls.get(1));
        assertTrue(game.isFinishing());
    }

    @Test
    public void extraDataLogsServerNameElseEventFields() throws Exception {
        start("extra-device");
        MLUserExtraData data = new MLUserExtraData();
        data.setServerName("s1");
        MLSDK.getInstance().submitExtraData(data);
        assertEquals(1, logCount("ManweiSDK", "serverName:s1"));
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("eventName", "enterServer");
        fields.put("serverId", "7");
        fields.put("roleId", "r9");
        // An empty server name makes submitExtraData fall back to the map fields; note that the
        // serverId field is expected in the log under the key serviceId.
        data.setServerName("");
        data.setMapUserExtraData(fields);
        MLSDK.getInstance().submitExtraData(data);
        assertEquals(1, logCount("ManweiSDK", "eventName:enterServer"));
        assertEquals(1, logCount("ManweiSDK", "serviceId:7"));
        assertEquals(1, logCount("ManweiSDK", "roleId:r9"));
    }

    @Test
    public void pauseAndResumeReachAppLogAndResumeLogsStartApp() throws Exception {
        ActivityController<ExampleGameActivity> game = start("lifecycle-device");
        game.pause().resume();
        // onResume counts 2 because the activity resumed once at start and once after pause;
        // START_APP counts 3 because start already logs it twice (see InitTest) and this resume
        // adds one.
        assertEquals(1, logCount("TeaLog1.0", "onPause ExampleGameActivity"));
        assertEquals(2, logCount("TeaLog1.0", "onResume ExampleGameActivity"));
        assertEquals(3, logCount("GDTAction", "START_APP"));
    }
}
