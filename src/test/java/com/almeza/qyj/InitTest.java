/*
 * Checks SDK start-up against the recording server. It covers the login switches stored after
 * init, and the retrying of failing config requests until the server URL falls back to baseUrl. It
 * also checks that device activation is sent only once.
 */
package com.almeza.qyj;

import static com.almeza.qyj.TestApp.await;
import static com.almeza.qyj.TestApp.count;
import static com.almeza.qyj.TestApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tt.hwsdk.network.UrlConfig;
import com.tt.hwsdk.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void startInitialisesAndOpensRegistration() throws Exception {
        TestApp.start();
        // After init the login_swift switch is stored on and the two other login switches off.
        assertEquals("1", prefs().getString("login_swift", null));
        assertEquals("0", prefs().getString("fb_login_switch", null));
        assertEquals("0", prefs().getString("gg_login_switch", null));
        assertTrue(TestApp.dialog().isShowing());
    }

    @Test
    public void failedConfigsRetryAfterAPauseAndARefusedOneFailsInit() throws Exception {
        StandInServer server = TestApp.server();
        int configs = server.received("config").size();
        // Starts from a different server URL, so the test can check that it ends up replaced by
        // baseUrl.
        UrlConfig.serverUrl = "http://backup.invalid/";
        server.failConfig(3);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first toast shows once a request has failed; 300 ms later still only one config
        // request has arrived, so the retry is not immediate.
        await(() -> ShadowToast.shownToastCount() > 0);
        Thread.sleep(300);
        assertEquals(configs + 1, server.received("config").size());
        await(() -> {
            // Each poll moves the main looper on by 3 seconds so delayed retries come due; init
            // succeeds after three failures and one good reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return count("Ysw", "onInitSuccess") == 1;
        });
        assertEquals(configs + 4, server.received("config").size());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(UrlConfig.baseUrl, UrlConfig.serverUrl);
        assertEquals(UrlConfig.baseUrl, prefs().getString("base_url", null));
        // Success resets the stored config error count to 0.
        assertEquals(0, prefs().getInt("config_err_count", -1));

        // a reply with no config section ends the init, with no retry
        server.refuse("config");
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> count("Ysw", "onInitFailed") == 1);
        assertEquals(configs + 5, server.received("config").size());
    }

    @Test
    public void acceptedActivationIsNotSentAgain() throws Exception {
        StandInServer server = TestApp.server();
        int actives = server.received("active").size();
        TestApp.start();
        // Activation runs in the background, so the test waits for the stored flag.
        await(() -> prefs().getBoolean("device_active", false));
        assertEquals(actives + 1, server.received("active").size());

        // A second start, with the flag stored, must not send activation again.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> count("Ysw", "onInitSuccess") == 2);
        assertEquals(actives + 1, server.received("active").size());
    }
}
