/*
 * Tests login end to end: MLSDK.login signs in through the channel, is verified against the test
 * server at ML_MAIN_URL, and reports the result to the game, to the AppLog and GDT plugins and,
 * for new users, to the server's notice list. The login helper blocks for up to 10 seconds until
 * the game has recorded a login result or a failure, so each test can then read game.calls in
 * order.
 */
package com.melredor.sdk;

import android.os.SystemClock;

import com.melredor.example.ExampleGameActivity;
import com.melredor.server.MLServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melredor.example.ExampleRun.await;
import static com.melredor.example.ExampleRun.logCount;
import static com.melredor.example.ExampleRun.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static ExampleGameActivity login(ExampleGameActivity game) throws Exception {
        MLSDK.getInstance().login();
        // The pattern accepts success or failure, so a failed login still returns here; each test
        // then asserts which of the two happened.
        assertTrue(await(() -> game.calls.toString().matches(".*(onLoginResult|Login fail).*"), 10));
        return game;
    }

    @Test
    public void loginIsVerifiedAndItsDataReachesPluginsAndGame() throws Exception {
        ExampleGameActivity game = login(start("login-device").get());
        assertEquals("onResult 4 Login success", game.calls.get(1));
        // calls.get(2) holds the JSON handed to onLoginResult; index 0 is the init result and
        // index 1 the success result.
        JSONObject data = new JSONObject(game.calls.get(2).replace("onLoginResult ", ""));
        assertEquals(MLSDK.getInstance().getAccessToken(), data.getString("accessToken"));
        // regFlag comes from the server, which answers 1 on a token's first login and 0
        // afterwards; MLSDK is expected to log it as Register:<flag>.
        assertEquals(1, logCount("MLSDK", "Register:" + data.getInt("regFlag")));
        assertEquals(1, logCount("GDTAction", "setUserUniqueId " + data.getString("userId")));
    }

    @Test
    public void failedSignInOrVerificationIsLoginFail() throws Exception {
        // With a null device name the channel sign-in itself fails, so the second callback is
        // Login fail and no success comes before it.
        assertEquals("onResult 5 Login fail", login(start(null).get()).calls.get(1));
        ExampleGameActivity game = start("unverified-device").get();
        // A path under /none is answered with 404 by the test server, so sign-in succeeds but
        // verification fails, giving both a success and a fail result in that order.
        MLSDK.getInstance().getSDKParams().put("ML_MAIN_URL", MLSDK.getInstance().getMainURL() + "/none");
        assertEquals("[onResult 1 init success, onResult 4 Login success, onResult 5 Login fail]", login(game).calls.toString());
    }

    /**
     * MLServer.notices is a static list shared by all tests, so filtering by imei keeps other
     * devices' notices out of the count.
     */
    private static int registerNotices(String imei) {
        int count = 0;
        for (Map<String, String> notice : MLServer.notices) {
            count += imei.equals(notice.get("imei")) && "logRegister".equals(notice.get("eventName")) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void newUserIsRegisteredByBothPluginsOnce() throws Exception {
        ExampleGameActivity game = login(start("new-device").get());
        String imei = MLSDK.getInstance().getImei(game);
        // registerTime is expected as a yyyyMMdd integer; today is computed from
        // SystemClock.uptimeMillis so it matches the clock the stored value is compared with.
        int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(SystemClock.uptimeMillis())));
        assertEquals(today, game.getSharedPreferences("AccountVists", 0).getInt("registerTime", 0));
        assertEquals(1, logCount("TeaLog1.0", "register method=phone"));
        assertEquals(1, logCount("GDTAction", "REGISTER"));
        // Two logRegister notices are expected for this imei; they reach the server
        // asynchronously, hence the wait.
        assertTrue(await(() -> registerNotices(imei) == 2, 10));
        game.calls.clear();
        // Second login of the same device: the server now answers regFlag 0 and both register
        // counts stay at 1, so registration is reported only once.
        assertTrue(login(game).calls.get(1).contains("\"regFlag\":0"));
        assertEquals(1, logCount("TeaLog1.0", "register method=phone"));
        assertEquals(1, logCount("GDTAction", "REGISTER"));
    }

    @Test
    public void logoutReachesGameOnlyWhenLoggedIn() throws Exception {
        ExampleGameActivity game = start("logout-device").get();
        MLSDK.getInstance().logout();
        // Before any login, logout must not reach the game.
        assertFalse(game.calls.contains("onLogout"));
        login(game);
        MLSDK.getInstance().logout();
        assertTrue(game.calls.contains("onLogout"));
    }
}
