package com.melredor.sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Test
    public void initReportsSuccessAndStartsBothPlugins() throws Exception {
        TestGame game = new TestGame(null);
        assertEquals("onResult 1 init success", game.calls.get(0));
        assertTrue(TestGame.awaitLog("TeaLog1.0", "init appId=100001 channel=demo"));
        assertTrue(TestGame.awaitLog("ManweiSDK", "gameName:示例游戏"));
        assertTrue(TestGame.awaitLog("GDTAction", "START_APP"));
    }
}
