package com.almeza.qyj;

import static com.almeza.qyj.TestApp.await;
import static com.almeza.qyj.TestApp.count;
import static com.almeza.qyj.TestApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tt.hwsdk.network.UrlConfig;
import com.tt.hwsdk.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void startInitialisesAndOpensRegistration() throws Exception {
        TestApp.start();
        assertEquals("1", prefs().getString("login_swift", null));
        assertEquals("0", prefs().getString("fb_login_switch", null));
        assertEquals("0", prefs().getString("gg_login_switch", null));
        assertTrue(TestApp.dialog().isShowing());
    }

    @Test
    public void thirdFailedConfigSwitchesToBaseUrl() throws Exception {
        StandInServer server = TestApp.server();
        int configs = server.received("config").size();
        UrlConfig.serverUrl = "http://backup.invalid/";
        server.failConfig(3);
        TestApp.start();
        assertEquals(configs + 4, server.received("config").size());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(UrlConfig.baseUrl, UrlConfig.serverUrl);
        assertEquals(UrlConfig.baseUrl, prefs().getString("base_url", null));
        assertEquals(0, prefs().getInt("config_err_count", -1));
    }

    @Test
    public void acceptedActivationIsNotSentAgain() throws Exception {
        StandInServer server = TestApp.server();
        int actives = server.received("active").size();
        TestApp.start();
        await(() -> prefs().getBoolean("device_active", false));
        assertEquals(actives + 1, server.received("active").size());

        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> count("Ysw", "onInitSuccess") == 2);
        assertEquals(actives + 1, server.received("active").size());
    }
}
