/*
 * Checks that starting the example game initialises the SDK: the game's first callback is the init
 * success result, and the AppLog, Manwei and GDT logs each show their init lines with the
 * configured values.
 */
package com.melredor.sdk;

import com.melredor.example.ExampleGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.melredor.example.ExampleRun.logCount;
import static com.melredor.example.ExampleRun.start;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Test
    public void initReportsSuccessAndStartsBothPlugins() throws Exception {
        ExampleGameActivity game = start(null).get();
        assertEquals("onResult 1 init success", game.calls.get(0));
        assertEquals(1, logCount("TeaLog1.0", "init appId=100001 channel=demo"));
        assertEquals(1, logCount("ManweiSDK", "gameName:示例游戏"));
        // Two START_APP lines are expected right after start; HostCallsTest builds on this count
        // when a resume adds a third.
        assertEquals(2, logCount("GDTAction", "START_APP"));
    }
}
