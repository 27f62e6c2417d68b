/*
 * Tests payment: after login, MLSDK.pay is expected to open a pay page whose Intent carries the
 * product name and the server's order URL, and the purchase is later reported to the server and to
 * both analytics plugins. A second test makes order creation fail and expects no page at all.
 */
package com.melredor.sdk;

import android.content.Intent;

import com.melredor.example.ExampleGameActivity;
import com.melredor.sdk.manling.ManweiSDK;
import com.melredor.server.MLServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melredor.example.ExampleRun.await;
import static com.melredor.example.ExampleRun.logCount;
import static com.melredor.example.ExampleRun.payPage;
import static com.melredor.example.ExampleRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Shared product: amount 600 is the value GDT reports, while productId and productName appear
     * in the AppLog purchase line.
     */
    private static final Map<String, String> product = new HashMap<String, String>();
    static {
        product.put("productId", "pay_product");
        product.put("productName", "gems");
        product.put("amount", "600");
    }

    private static MLPayParams payParams(String orderId) {
        MLPayParams payParams = new MLPayParams();
        payParams.setOrderID(orderId);
        payParams.setExtension("role=1");
        return payParams;
    }

    /**
     * Counts notices for one imei that carry an amount, which tells pay reports apart from
     * register notices in the shared list.
     */
    private static int payNotices(String imei) {
        int count = 0;
        for (Map<String, String> notice : MLServer.notices) {
            count += imei.equals(notice.get("imei")) && notice.containsKey("amount") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void payOpensPageThenBothPluginsReportIt() throws Exception {
        ExampleGameActivity game = start("pay-device").get();
        MLSDK.getInstance().login();
        // Three calls (init result, login result, login data) mean login has finished, so pay runs
        // as a logged-in user.
        assertTrue(await(() -> game.calls.size() == 3, 10));
        MLSDK.getInstance().pay(payParams("pay-order"), product);
        Intent page = payPage(game, 10);
        assertEquals("gems", page.getStringExtra("title"));
        // The server builds the url as mainURL/payment/pay/page?orderId=<orderId>, so the order id
        // must round-trip into the page.
        assertTrue(page.getStringExtra("url").endsWith("orderId=pay-order"));
        String imei = MLSDK.getInstance().getImei(game);
        // Two pay notices for this imei are expected, with up to 60 seconds allowed.
        assertTrue(await(() -> payNotices(imei) == 2, 60));
        assertEquals(1, logCount("TeaLog1.0", "purchase type=gift name=gems id=pay_product num=1"));
        assertEquals(1, logCount("GDTAction", "PURCHASE {\"productID\":\"pay_product\",\"value\":600}"));
    }

    @Test
    public void failedOrderOpensNoPage() throws Exception {
        ExampleGameActivity game = start("pay-device").get();
        // A 404 from the /none path makes order creation fail; payPage given 3 seconds must then
        // find no page.
        MLSDK.getInstance().getSDKParams().put("ML_MAIN_URL", MLSDK.getInstance().getMainURL() + "/none");
        ManweiSDK.getInstance().toChannelPayExt(game, payParams("no-order"), product);
        assertNull(payPage(game, 3));
    }
}
