/*
 * Tests ManweiSDK's purchase-reporting rules, which are chosen by the ML_BID parameter. Each case
 * feeds a checked-order JSON to onOrderChecked and counts AppLog purchase lines. Before each test
 * a game is started and user u1 is logged in through loginResponse, so the charge total in
 * sdk.prefs is read under key u1 and the registration date under registerTime.
 */
package com.melredor.sdk.manling;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.server.MLServer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManweiSDKTest {
    /**
     * Mirrors a checkorder answer: data.data is itself a JSON string for product p1, named gems,
     * amount 600, and these fields are what the counted purchase line shows.
     */
    private static final String ORDER = "{\"result\":200,\"data\":{\"data\":"
            + "\"{\\\"productId\\\":\\\"p1\\\",\\\"productName\\\":\\\"gems\\\",\\\"amount\\\":\\\"600\\\"}\"}}";
    /**
     * Today as a yyyyMMdd integer; setting registerTime to it marks today as the registration day,
     * while 0 marks some other day.
     */
    private final int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(SystemClock.uptimeMillis())));
    private ManweiSDK sdk;

    @Before
    public void startGame() throws Exception {
        start("manwei-device");
        sdk = ManweiSDK.getInstance();
        sdk.loginResponse("{\"userId\":\"u1\"}");
    }

    /** Hands a checked order to the rules and answers how many purchases they reported. */
    private int reported(String bid, int registerTime, int charge) {
        MLSDK.getInstance().getSDKParams().put("ML_BID", bid);
        sdk.prefs.edit().putInt("registerTime", registerTime).putInt("u1", charge).commit();
        int before = logCount("TeaLog1.0", "purchase type=gift name=gems id=p1");
        ManweiSDK.onOrderChecked(sdk, ORDER);
        // A difference of counts, so purchases reported earlier in the same test are not counted
        // again.
        return logCount("TeaLog1.0", "purchase type=gift name=gems id=p1") - before;
    }

    @Test
    public void sbhxAlwaysReports() {
        assertEquals(1, reported("x_sbhx_1", 0, 0));
    }

    @Test
    public void sbxgThresholdComesFromBid() {
        // Only digits between sbxg and a following underscore set the threshold, times 100: 30
        // gives 3000; the other two shapes give the 1000 default.
        assertEquals(3000, ManweiSDK.getLeiChongPrice("x_sbxg30_y"));
        assertEquals(1000, ManweiSDK.getLeiChongPrice("x_sbxg_30"));
        assertEquals(1000, ManweiSDK.getLeiChongPrice("x_sbxg30"));
    }

    @Test
    public void sbxgOverThresholdReportsAndOnSilanggameOnlyOnRegistrationDay() {
        // 3001 is over the 3000 threshold, so it reports; with a silanggame main URL it must then
        // report only when registerTime is today.
        assertEquals(1, reported("x_sbxg30_y", 0, 3001));
        MLSDK.getInstance().getSDKParams().put("ML_MAIN_URL", MLSDK.getInstance().getMainURL() + "/silanggame");
        assertEquals(0, reported("x_sbxg30_y", 0, 3001));
        assertEquals(1, reported("x_sbxg30_y", today, 3001));
    }

    @Test
    public void sbxgUnderThresholdAsksChargeLaterAndReportsOverIt() throws Exception {
        Map<String, String> order = new HashMap<String, String>();
        order.put("orderId", "charge-order");
        order.put("amount", "5000");
        MLHttpUtils.sendPost(MLSDK.getInstance().getMainURL() + "/payment/pay/getorder", order, new HashMap<String, String>());
        // A charge of exactly 3000 is not over 3000, so nothing reports now; the 5000 order
        // created above makes the server's tfuserdata total at least 5000 for the later check.
        assertEquals(0, reported("x_sbxg30_y", 0, 3000));
        // Advances the main looper's clock by 80 seconds so the delayed charge check runs without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(80));
        assertTrue(await(() -> logCount("TeaLog1.0", "purchase") == 1, 10));
        // The charge read back from the server must be stored under u1.
        assertTrue(sdk.prefs.getInt("u1", 0) >= 5000);
    }

    @Test
    public void defaultBidReportsOnRegistrationDayByPayReport() throws Exception {
        sdk.prefs.edit().putString("payReport", "true").commit();
        // payReport "true" reports only on the registration day, and "false" never does.
        assertEquals(1, reported("ml_demo_1", today, 0));
        assertEquals(0, reported("ml_demo_1", 0, 0));
        sdk.prefs.edit().putString("payReport", "false").commit();
        assertEquals(0, reported("ml_demo_1", today, 0));
        sdk.prefs.edit().putString("payReport", "").commit();
        // An empty payReport reports nothing at once, but the wait below expects a second purchase
        // and payReport set to "true", so the empty case must resolve later.
        assertEquals(0, reported("ml_demo_1", today, 0));
        assertTrue(await(() -> logCount("TeaLog1.0", "purchase") == 2, 10));
        assertEquals("true", sdk.prefs.getString("payReport", ""));
    }

    @Test
    public void logTaskStartedWithoutArgumentsSendsItsNotice() throws Exception {
        // A LogTask with a null first argument must still post its map; equality with the
        // singleton map shows nothing was added to it.
        new LogTask(null, Collections.singletonMap("eventName", "raw")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        assertTrue(await(() -> MLServer.notices.contains(Collections.singletonMap("eventName", "raw")), 10));
    }

    @Test
    public void deductedPlayerIsStoredAndNotReported() {
        // IsDeduct true must store payReport "false" and report no purchase.
        sdk.dealTTData("{\"result\":200,\"data\":{\"IsDeduct\":true}}");
        assertEquals("false", sdk.prefs.getString("payReport", ""));
        assertEquals(0, logCount("TeaLog1.0", "purchase"));
    }
}
