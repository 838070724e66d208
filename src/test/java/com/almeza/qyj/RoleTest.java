/*
 * Checks role reporting through MainAgent. Creating, entering and levelling a role each send one
 * enter_game request to the StandInServer, and the Firebase and Adjust stubs log events that
 * TestApp.count tallies by tag. Invalid or partial roles and logout must send nothing. The last
 * test covers the channel id, the init url and how SdkState.getLocale follows the default locale
 * and XPlay's chosen language.
 */
package com.almeza.qyj;

import static com.almeza.qyj.TestApp.await;
import static com.almeza.qyj.TestApp.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.almeza.channelsdk.MainAgent;
import com.tt.hwsdk.SdkState;
import com.tt.hwsdk.XPlay;
import com.tt.hwsdk.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RoleTest {
    private final MainAgent agent = new MainAgent();

    /**
     * Only the level varies. A test drops CreateTime from a parsed copy to make a partial role.
     */
    private static String role(String level) throws Exception {
        return new JSONObject().put("RoleID", "r7").put("RoleLevel", level).put("RoleName", "Hero")
                .put("ZoneID", "s1").put("ZoneName", "Zone One").put("GuildName", "G")
                .put("CreateTime", "1700000000").put("Diamond", "5").toString();
    }

    /** Waits for the next enter_game report and returns it. */
    private static JSONObject report(StandInServer server, int before) throws Exception {
        // The wait is for exactly before + 1, so if two reports arrive between polls, the count
        // skips that value and the wait times out.
        await(() -> server.received("enter_game").size() == before + 1);
        List<JSONObject> reports = server.received("enter_game");
        return reports.get(reports.size() - 1);
    }

    @Test
    public void createRoleReportsLevelZero() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.start();
        TestApp.prefs().put("username", "hero_owner");
        int before = server.received("enter_game").size();
        agent.reportCreateRole(role("5"));
        JSONObject report = report(server, before);
        assertEquals("hero_owner", report.getString("username"));
        assertEquals("0", report.getString("level"));
        assertEquals("r7", report.getString("roleid"));
        assertEquals("Hero", report.getString("rolename"));
        assertEquals("s1", report.getString("serverid"));
        assertEquals("Zone One", report.getString("servername"));
        // The hwsdk log must hold this success text exactly once.
        await(() -> count("hwsdk", "数据上报成功") == 1);
        assertEquals(1, count("FirebaseAnalytics", "createrole RoleID=r7"));
        assertEquals(1, count("Adjust", "event crr001"));
    }

    @Test
    public void roleLoginAndLevelUpReportTheLevel() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.start();
        int before = server.received("enter_game").size();
        agent.reportLoginRole(role("7"));
        assertEquals("7", report(server, before).getString("level"));
        assertEquals(1, count("FirebaseAnalytics", "roleLogin RoleID=r7"));
        assertEquals(1, count("Adjust", "event ent001"));

        // This is the baseline of all Adjust events so far; level-ups must add none.
        int adjustEvents = count("Adjust", "event");
        agent.reportLevelUp(role("140"));
        assertEquals("140", report(server, before + 1).getString("level"));
        // The Firebase stub writes the event name and then each bundle key=value. Level 140 gives
        // one levelup event with key level140, and level 141 gives none, so the count stays at 1.
        assertEquals(1, count("FirebaseAnalytics", "levelup level140=140"));
        agent.reportLevelUp(role("141"));
        assertEquals("141", report(server, before + 2).getString("level"));
        assertEquals(1, count("FirebaseAnalytics", "levelup"));
        assertEquals(adjustEvents, count("Adjust", "event"));

        // The non-numeric level, the logout and the login without CreateTime must send no
        // enter_game request and log no further roleLogin event; the logout shows only in the Ysw
        // log.
        agent.reportLevelUp(role("high"));
        agent.reportLogoutRole(role("141"));
        JSONObject partial = new JSONObject(role("9"));
        partial.remove("CreateTime");
        agent.reportLoginRole(partial.toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep between two idles gives a background request time to arrive before the count
        // is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 3, server.received("enter_game").size());
        assertEquals(1, count("FirebaseAnalytics", "roleLogin"));
        assertEquals(1, count("Ysw", "reportLogoutRole"));
    }

    @Test
    public void channelValuesAndLocale() throws Exception {
        TestApp.start();
        assertEquals("google_play", agent.getChannelID());
        assertEquals("https://init.example/sdk/init", agent.getInitUrl());

        // The JVM default locale and XPlay's chosen language both outlast the test, so both are
        // restored in finally.
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            assertEquals("zh_cn", SdkState.getLocale());
            XPlay.getInstance().setLocaleLanguage(new String[]{"en_US"});
            // With a Chinese default, choosing en_US still gives zh_cn. With a US default, zh_CN
            // and zh_TW are followed, and an empty choice gives the empty string.
            assertEquals("zh_cn", SdkState.getLocale());
            Locale.setDefault(Locale.US);
            assertEquals("en_us", SdkState.getLocale());
            XPlay.getInstance().setLocaleLanguage(new String[]{"zh_CN"});
            assertEquals("zh_cn", SdkState.getLocale());
            XPlay.getInstance().setLocaleLanguage(new String[]{"zh_TW"});
            assertEquals("zh_tw", SdkState.getLocale());
            XPlay.getInstance().setLocaleLanguage(new String[0]);
            assertEquals("", SdkState.getLocale());
        } finally {
            Locale.setDefault(device);
            XPlay.getInstance().setLocaleLanguage(null);
        }
    }
}
