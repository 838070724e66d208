package com.almeza.qyj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.tt.hwsdk.SdkState;
import com.tt.hwsdk.XPlay;
import com.tt.hwsdk.listener.XPlayListener;
import com.tt.hwsdk.standin.StandInServer;
import com.tt.hwsdk.utils.ResUtil;
import com.tt.hwsdk.utils.prefs.PrefsHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a device does, against the stand-in server, and waits for what it does.
 */
public final class TestApp {
    private static long lastTick;
    private static int accounts;

    private TestApp() {
    }

    /** The stand-in server, which the SDK's address setting points at. */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.get();
        System.setProperty("hwsdk.base_url", server.url());
        return server;
    }

    /** ChituApplication is up; this starts the launcher activity and waits for onInitSuccess. */
    public static ActivityController<MainActivity> start() throws Exception {
        server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> count("Ysw", "onInitSuccess") > 0);
        return controller;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    public static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                n++;
            }
        }
        return n;
    }

    public static View find(Dialog dialog, String id) {
        return dialog.findViewById(ResUtil.getId(dialog.getContext(), id));
    }

    public static void type(Dialog dialog, String id, String text) {
        ((EditText) find(dialog, id)).setText(text);
    }

    /** Fills the registration dialog and presses its button. */
    public static void register(Dialog dialog, String name, String pwd, String confirm) {
        type(dialog, "chitu_et_username", name);
        type(dialog, "chitu_et_pwd", pwd);
        type(dialog, "chitu_et_confirm_pwd", confirm);
        click(find(dialog, "chitu_tv_ok"));
    }


    /** Starts the app and registers a new account, which logs in; returns its name. */
    public static String login() throws Exception {
        TestApp.start();
        String name = "player" + System.nanoTime() + "_" + accounts++;
        register(TestApp.dialog(), name, "secret1", "secret1");
        await(() -> SdkState.getUser() != null && name.equals(SdkState.getUser().getUsername()));
        return name;
    }

    public static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** The names of the game listener's callbacks from now on; each still reaches MainAgent's listener. */
    public static List<String> listen() {
        final List<String> calls = new ArrayList<>();
        final XPlayListener agent = XPlay.getInstance().getListener();
        XPlay.getInstance().setXPlayListener((XPlayListener) Proxy.newProxyInstance(
                XPlayListener.class.getClassLoader(), new Class<?>[]{XPlayListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(agent, args);
                }));
        return calls;
    }

    /**
     * Moves the clock a second past the last tick of any test: Robolectric's clock starts anew in
     * each test, while the SDK's last click time stays, and the next click must not be a fast one.
     */
    public static void tick() {
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(1000, lastTick + 1000 - SystemClock.elapsedRealtime())));
        lastTick = SystemClock.elapsedRealtime();
    }

    public static void click(View view) {
        tick();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static PrefsHelper prefs() {
        return PrefsHelper.getInstance(RuntimeEnvironment.getApplication());
    }
}
