/*
 * Tests which paid orders GDTSDK reports as purchases under different bids. The clock is fixed at
 * today, the game is started and user g1 is logged in to GDTSDK. reported() then stores a
 * registration date and a charge in the AccountVists preferences, passes a paid order to GDTSDK's
 * handler and counts new PURCHASE lines under the GDTAction log tag.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Message;
import android.os.SystemClock;

import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.server.MLServer;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melredor.example.ExampleRun.await;
import static com.melredor.example.ExampleRun.logCount;
import static com.melredor.example.ExampleRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GDTSDKTest {
    /**
     * The order's inner data is itself a JSON string holding productId p1 and amount 123, and 123
     * is the value the reports carry.
     */
    private static final String PAID = "{\"result\":200,\"data\":{\"data\":\"{\\\"productId\\\":\\\"p1\\\",\\\"amount\\\":123}\"}}";
    /** Early in a month, so that a week back lies in the month before. */
    private final int today = 20270103;
    private SharedPreferences prefs;

    @Before
    public void startGame() throws Exception {
        SystemClock.setCurrentTimeMillis(new SimpleDateFormat("yyyyMMdd").parse("" + today).getTime());
        Activity game = start("gdt-device").get();
        GDTSDK.getInstance().loginResponse("{\"userId\":\"g1\"}");
        prefs = game.getSharedPreferences("AccountVists", 0);
    }

    /** Hands a paid order to the rules as the polling does and answers how many purchases they reported. */
    private int reported(String bid, int registerTime, int charge) {
        // The SDK params are a mutable map, so this changes the bid that GDTSDK reads; the tests
        // get different results from different bids.
        MLSDK.getInstance().getSDKParams().put("ML_BID", bid);
        // Registration time is stored as a yyyyMMdd number, and the charge is stored under the
        // user id g1.
        prefs.edit().putInt("registerTime", registerTime).putInt("g1", charge).commit();
        int before = logCount("GDTAction", "PURCHASE");
        Message msg = Message.obtain();
        msg.what = 1112;
        msg.obj = PAID;
        GDTSDK.getInstance().mhandler.handleMessage(msg);
        return logCount("GDTAction", "PURCHASE") - before;
    }

    @Test
    public void qtsbReportsWithinSevenDaysOfRegistration() {
        // Today is 20270103: 20261228 is six days before and reports, while 20261227 is seven days
        // before and does not.
        assertEquals(1, reported("x_qtsb_1", 20261228, 0));
        assertEquals(0, reported("x_qtsb_1", 20261227, 0));
    }

    @Test
    public void sbxgReportsOverStoredChargeElseOverChargeAskedAndSendsThePayment() throws Exception {
        assertEquals(1, reported("gdt_sbxg1_y", 0, 101));
        Map<String, String> order = new HashMap<String, String>();
        order.put("orderId", "gdt-charge-order");
        order.put("amount", "5000");
        MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/payment/pay/getorder", order, new HashMap<String, String>());
        // A stored charge of 101 reports at once and 100 does not. The awaits below show that,
        // after the 5000 order posted above, a second PURCHASE with value 123 arrives later, and
        // two notices with packId sbxg1_y and amount 123 reach the server.
        assertEquals(0, reported("gdt_sbxg1_y", 0, 100));
        assertTrue(await(() -> logCount("GDTAction", "PURCHASE {\"value\":123}") == 2, 10));
        assertTrue(await(() -> {
            int sent = 0;
            for (Map<String, String> notice : MLServer.notices) {
                sent += "sbxg1_y".equals(notice.get("packId")) && "123".equals(notice.get("amount")) ? 1 : 0;
            }
            return sent == 2;
        }, 10));
    }

    @Test
    public void defaultReportsOnRegistrationDayOnly() {
        assertEquals(1, reported("ml_demo_1", today, 0));
        // today - 1 is 20270102, one day before registration day, and it does not report.
        assertEquals(0, reported("ml_demo_1", today - 1, 0));
    }
}
