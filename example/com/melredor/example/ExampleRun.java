/*
 * Runs the SDK end to end under Robolectric. start sets the device id, builds the game activity
 * (whose onCreate runs MLSDK.init) and starts MLServer at the configured main URL. await idles the
 * main looper so that AsyncTask results and handler messages are delivered, and payPage,
 * pressExitDialog and logCount let the run see what the SDK did. Each payment waits until the
 * server has two more notices that carry an amount. The helpers are public static so other tests
 * reuse start, await and logCount.
 */
package com.melredor.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.melredor.NetMessageActivity;
import com.melredor.sdk.MLPayParams;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLUserExtraData;
import com.melredor.server.MLServer;

import java.security.Permission;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game as a player would: start, login, extra data, two payments, pause and resume,
 * logout, exit. Run it with: mvn -q test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /** Gives the device an ANDROID_ID (null for none), starts the server stand-in and the game. */
    public static ActivityController<ExampleGameActivity> start(String androidId) throws Exception {
        // The id is written before the activity is built, so it is already set when init runs;
        // null clears it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        // setup() runs create, start and resume, so MLSDK.init has loaded the config before the
        // next line asks getMainURL.
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        MLServer.start(MLSDK.getInstance().getMainURL());
        return game;
    }

    /** Runs the main looper until done answers true or the seconds pass. */
    public static boolean await(Callable<Boolean> done, int seconds) throws Exception {
        // seconds * 1000L is a long, so large values don't overflow int; with 50 ms sleeps, 10
        // seconds gives about 200 checks.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(50)) {
            // Idling before the check lets queued main-thread work, such as onPostExecute of the
            // SDK's background requests, run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
        }
        return false;
    }

    /** How many log lines under tag contain text. */
    public static int logCount(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts matching entries, not occurrences: a line that contains text twice adds one.
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    /** Presses a button of the exit dialog; answers whether it tried to end the process, which is stopped. */
    public static boolean pressExitDialog(int button) {
        // checkPermission does nothing, so installing this manager and all other operations stay
        // allowed, while checkExit turns any System.exit into a SecurityException that ends the
        // click early.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return false;
        } catch (SecurityException e) {
            return true;
        } finally {
            // Reset in finally, so later code runs without the exit trap.
            System.setSecurityManager(null);
        }
    }

    /** Waits up to seconds for the game to start the pay page and answers its intent, or null. */
    public static Intent payPage(Activity game, int seconds) throws Exception {
        // A one-slot array lets the lambda hand the found intent out.
        Intent[] page = new Intent[1];
        await(() -> {
            // getNextStartedActivity removes each intent it returns, so intents for other
            // activities are dropped while the loop looks for the pay page.
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(NetMessageActivity.class.getName())) {
                page[0] = next;
            }
            return page[0] != null;
        }, seconds);
        return page[0];
    }

    private static void step(String name) {
        System.out.println("\n== " + name);
    }

    private static int noticesWith(String key) {
        int count = 0;
        for (Map<String, String> notice : MLServer.notices) {
            count += notice.containsKey(key) ? 1 : 0;
        }
        return count;
    }

    /**
     * Builds an order whose productId is derived from orderId (order1 gives order1_product) and
     * whose amount is sent as text, asks MLSDK to pay, opens the page from the intent the game
     * started, prints its title and URL, then presses cancel.
     */
    private static void pay(ExampleGameActivity game, String orderId, String productName, int amount) throws Exception {
        step("pay " + productName);
        MLPayParams payParams = new MLPayParams();
        payParams.setOrderID(orderId);
        payParams.setExtension("role=1");
        Map<String, String> product = new HashMap<String, String>();
        product.put("productId", orderId + "_product");
        product.put("productName", productName);
        product.put("amount", "" + amount);
        // Waits for two more amount notices than there are now: 0 before order1 means waiting for
        // 2, and 2 before order2 means waiting for 4.
        int reports = noticesWith("amount") + 2;
        MLSDK.getInstance().pay(payParams, product);
        NetMessageActivity pageActivity = Robolectric.buildActivity(NetMessageActivity.class, payPage(game, 10)).setup().get();
        TextView title = pageActivity.findViewById(pageActivity.getResources().getIdentifier("ml_pay_title_tips", "id", "com.melredor"));
        WebView webView = pageActivity.findViewById(pageActivity.getResources().getIdentifier("net_webview", "id", "com.melredor"));
        System.out.println("[pay page] title: " + title.getText() + ", url: " + shadowOf(webView).getLastLoadedUrl());
        pageActivity.findViewById(pageActivity.getResources().getIdentifier("ml_btn_pay_cancel", "id", "com.melredor")).performClick();
        System.out.println("[pay page] cancel pressed, closed: " + pageActivity.isFinishing());
        System.out.println("(both plug-ins poll the order after 25 s)");
        // Allows up to 60 seconds, because the notices only arrive after the polling delay printed
        // above.
        assertTrue(await(() -> noticesWith("amount") >= reports, 60));
    }

    @Test
    public void run() throws Exception {
        // Sends Robolectric's captured Log output to standard out, so plug-in logs appear between
        // the steps.
        ShadowLog.stream = System.out;
        step("start");
        ActivityController<ExampleGameActivity> controller = start("example-device");
        ExampleGameActivity game = controller.get();

        step("login");
        MLSDK.getInstance().login();
        // calls.toString() joins every line, so this passes once any line contains onLoginResult.
        assertTrue(await(() -> game.calls.toString().contains("onLoginResult"), 10));

        step("extra data");
        // Extra data is sent twice: first with only a server name, then with only a field map.
        MLUserExtraData serverData = new MLUserExtraData();
        serverData.setServerName("server 1");
        MLSDK.getInstance().submitExtraData(serverData);
        MLUserExtraData eventData = new MLUserExtraData();
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("eventName", "enterServer");
        fields.put("serverId", "1");
        fields.put("roleId", "1001");
        eventData.setMapUserExtraData(fields);
        MLSDK.getInstance().submitExtraData(eventData);

        pay(game, "order1", "60 gems", 600);
        pay(game, "order2", "300 gems", 3000);

        step("pause and resume");
        // Pauses and resumes the activity, which passes both on to the callbacks registered with
        // MLSDK.
        controller.pause().resume();

        step("logout");
        MLSDK.getInstance().logout();

        step("exit: cancel");
        MLSDK.getInstance().exit();
        // In this run the positive button is the one that keeps the game running.
        pressExitDialog(AlertDialog.BUTTON_POSITIVE);
        System.out.println("game still running: " + !game.isFinishing());

        step("exit: confirm");
        MLSDK.getInstance().exit();
        // The neutral button confirms; exited is true when the dialog tried to end the process and
        // the trap stopped it.
        boolean exited = pressExitDialog(AlertDialog.BUTTON_NEUTRAL);
        System.out.println("game finishing: " + game.isFinishing() + ", process exit called (stopped here): " + exited);
    }
}
