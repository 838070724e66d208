/*
 * Drives the account screens end to end under Robolectric. It covers registration checks and
 * login, cancelled and refused logins, the float window's menu and dragging, email binding,
 * password change, logout, exit and the agreement links. Tests act through TestApp's helpers and
 * the recording server. They then read toasts, stored preferences, log lines and the views in the
 * window manager.
 */
package com.almeza.qyj;

import static com.almeza.qyj.TestApp.await;
import static com.almeza.qyj.TestApp.click;
import static com.almeza.qyj.TestApp.count;
import static com.almeza.qyj.TestApp.find;
import static com.almeza.qyj.TestApp.login;
import static com.almeza.qyj.TestApp.register;
import static com.almeza.qyj.TestApp.type;
import static com.almeza.qyj.TestApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.almeza.channelsdk.MainAgent;
import com.tt.hwsdk.SdkState;
import com.tt.hwsdk.XPlay;
import com.tt.hwsdk.http.OrderSigner;
import com.tt.hwsdk.network.AesRequestClient;
import com.tt.hwsdk.network.ApiUrls;
import com.tt.hwsdk.standin.StandInServer;
import com.tt.hwsdk.utils.LocaleUtil;
import com.tt.hwsdk.utils.ResUtil;
import com.tt.hwsdk.utils.ScreenUtil;
import com.tt.hwsdk.view.ViewManager;
import com.tt.hwsdk.view.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /** The float window is the SDK's, kept across tests: it goes with the test that showed it. */
    @After
    public void removeFloatWindow() {
        // onExit removes the float window a test's login showed, so the next test's floatView
        // lookup cannot find a stale one.
        ViewManager.getInstance().onExit();
    }

    /**
     * Scans every view added to the activity's window manager for the one holding the float icon
     * id. It returns null once the window is removed, which the logout and exit tests assert.
     */
    private static View floatView() {
        Activity activity = com.almeza.android.ActivityManager.getActivity();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (view.findViewById(ResUtil.getId(activity, "float_ll")) != null) {
                return view;
            }
        }
        return null;
    }

    private static View floatItem(String id) {
        // Needs a shown float window: floatView is called on each use, and a null result would
        // throw here.
        return floatView().findViewById(ResUtil.getId(floatView().getContext(), id));
    }

    /** A touch at the screen's rawX, rawY, 10 pixels into the view. */
    private static void touch(View view, int action, float rawX, float rawY) {
        long now = SystemClock.uptimeMillis();
        // offsetLocation moves only the view-local point while getRawX keeps rawX: for rawX 250
        // the offset is -240, leaving x at 10.
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, rawY, 0);
        event.offsetLocation(10 - rawX, 10 - rawY);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view, float rawX) {
        touch(view, MotionEvent.ACTION_DOWN, rawX, 100);
        touch(view, MotionEvent.ACTION_UP, rawX, 100);
        // Idling the main looper runs the posted click work before the caller checks visibility.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        tap(view, 10);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String string(String name) {
        // Reads string resources from the current activity, so the assertions compare against the
        // text the SDK shows.
        return com.tt.hwsdk.utils.StringResUtil.getString(com.almeza.android.ActivityManager.getActivity(), name);
    }

    @Test
    public void registrationChecksItsFieldsThenLogsIn() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.start();
        Dialog dialog = TestApp.dialog();
        // reg requests are counted before the bad attempts, so the check after them proves none
        // reached the server.
        int regs = server.received("reg").size();
        register(dialog, "", "a", "a");
        assertEquals(string("chitu_str_username_is_null"), toast());
        register(dialog, "newcomer", "", "");
        assertEquals(string("chitu_str_password_is_null"), toast());
        register(dialog, "newcomer", "a", "b");
        assertEquals(string("chitu_str_password_inconformity"), toast());
        // The agree box starts checked; this click unchecks it so the privacy rule fires, and the
        // next click restores it.
        click(find(dialog, "chitu_ll_agree"));
        register(dialog, "newcomer", "a", "a");
        assertEquals(string("chitu_str_agree_privacy"), toast());
        assertEquals(regs, server.received("reg").size());

        click(find(dialog, "chitu_ll_agree"));
        // nanoTime makes the name new on each run, so the server accepts it.
        String name = "newcomer" + System.nanoTime();
        register(dialog, name, "pw1", "pw1");
        await(() -> SdkState.getUser() != null && name.equals(SdkState.getUser().getUsername()));
        assertFalse(dialog.isShowing());
        assertEquals(name, SdkState.getUser().getUsername());
        // The game's last "qyj" log line is "login: " followed by JSON with uid, token and
        // timestamp.
        JSONObject login = new JSONObject(TestApp.lastLog("qyj").replace("login: ", ""));
        assertEquals(SdkState.getUser().getUid(), login.getString("uid"));
        assertEquals(SdkState.getUser().getToken(), login.getString("token"));
        assertFalse(login.getString("timestamp").isEmpty());
        assertEquals(SdkState.getUser().getUid(), prefs().getString("uid", null));
        assertEquals(SdkState.getUser().getToken(), prefs().getString("token", null));
        assertEquals(name, prefs().getString("username", null));
        assertFalse(prefs().getString("session_id", "").isEmpty());
        assertEquals("account", prefs().getString("last_login_type", null));
        assertNotNull(floatView());

        // the same name again: the server refuses it and no login follows
        new MainAgent().login("");
        // Runs the login call's posted work, so a fresh registration dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = TestApp.dialog();
        // The reply and login lines are counted first, so the wait sees exactly one new reg reply
        // and the check after it finds no extra login.
        int replies = count("hwsdk", "typereg");
        int logins = count("hwsdk", "\"action\":\"login\"");
        register(again, name, "pw2", "pw2");
        await(() -> count("hwsdk", "typereg") == replies + 1);
        assertEquals(logins, count("hwsdk", "\"action\":\"login\""));
        assertTrue(again.isShowing());
    }

    @Test
    public void cancelledOrRefusedLoginOpensItOnceMore() throws Exception {
        StandInServer server = TestApp.server();
        TestApp.start();
        List<String> calls = TestApp.listen();
        Dialog dialog = TestApp.dialog();
        // Back cancels the dialog, the listener records onLoginCancel, and a different
        // registration dialog is then showing.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onLoginCancel", calls.get(0));
        assertFalse(dialog.isShowing());
        assertNotSame(dialog, TestApp.dialog());
        assertTrue(TestApp.dialog().isShowing());

        // With login refused, the register flow ends in onLoginFailed.
        server.refuse("login");
        register(TestApp.dialog(), "refused" + System.nanoTime(), "pw1", "pw1");
        await(() -> calls.contains("onLoginFailed"));
        shadowOf(Looper.getMainLooper()).idle();
        int open = 0;
        // Counts dialogs still showing with a username field; after the refusal there must be two.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && find(shown, "chitu_et_username") != null) {
                open++;
            }
        }
        assertEquals(2, open);
    }

    @Test
    public void floatWindowOpensMenuAwayFromEdgeAndSnaps() throws Exception {
        login();
        View icon = floatItem("float_ll");
        // From the icon's starting place a tap opens the right-hand menu with the email and
        // password items, and a second tap closes it.
        tap(icon);
        assertEquals(View.VISIBLE, floatItem("chitu_right_menu").getVisibility());
        assertEquals(View.GONE, floatItem("chitu_left_menu").getVisibility());
        assertEquals(View.VISIBLE, floatItem("chitu_ll_right_email").getVisibility());
        assertEquals(View.VISIBLE, floatItem("chitu_ll_right_pwd").getVisibility());
        tap(icon);
        assertEquals(View.GONE, floatItem("chitu_right_menu").getVisibility());

        // A drag from raw (10, 10) to (250, 200) moves the window by the 240-pixel change in x, so
        // params.x reads 240 while the finger is still down.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 250, 200);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView().getLayoutParams();
        assertEquals(240, params.x);
        touch(icon, MotionEvent.ACTION_UP, 250, 200);
        // After release and 300 ms of looper time, the window sits at x equal to the screen width,
        // the right edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        params = (WindowManager.LayoutParams) floatView().getLayoutParams();
        assertEquals(ScreenUtil.getScreenWidth(icon.getContext()), params.x);
        // Two more seconds let the icon reach its hidden state at the edge. After the tap that
        // brings it back, a tap opens the left-hand menu, away from the edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Taps land 10 pixels inside the right edge, where the snapped icon now sits.
        int right = ScreenUtil.getScreenWidth(icon.getContext()) - 10;
        tap(icon, right); // shows the hidden icon
        tap(icon, right);
        assertEquals(View.VISIBLE, floatItem("chitu_left_menu").getVisibility());
    }

    @Test
    public void bindEmailNeedsTheServersCode() throws Exception {
        StandInServer server = TestApp.server();
        login();
        tap(floatItem("float_ll"));
        click(floatItem("chitu_ll_right_email"));
        Dialog dialog = TestApp.dialog();
        // An empty email is caught first, then a missing code, both before anything is sent.
        click(find(dialog, "chitu_tv_ok"));
        assertEquals(string("chitu_str_email_is_null"), toast());
        type(dialog, "chitu_et_username", "me@mail.test");
        click(find(dialog, "chitu_tv_ok"));
        assertEquals(string("chitu_str_code_is_null"), toast());

        click(find(dialog, "chitu_tv_code"));
        // The send-code button makes the server store a code for the address; the wait ends once
        // it is stored and the success toast shows.
        await(() -> server.mailbox("me@mail.test") != null && "The code is sent".equals(toast()));
        String code = server.mailbox("me@mail.test");
        // Picks whichever of the two fixed codes differs from the sent one, so the wrong-code path
        // is certain.
        type(dialog, "chitu_et_code", code.equals("000000") ? "111111" : "000000");
        click(find(dialog, "chitu_tv_ok"));
        await(() -> "Wrong code".equals(toast()));
        assertTrue(dialog.isShowing());

        type(dialog, "chitu_et_code", code);
        click(find(dialog, "chitu_tv_ok"));
        await(() -> !dialog.isShowing());
        assertEquals("me@mail.test", prefs().getString("email", null));
        // onLogin shows the float window afresh; with an email now bound, the bind-email item is
        // gone.
        ViewManager.getInstance().onLogin();
        assertEquals(View.GONE, floatItem("chitu_ll_right_email").getVisibility());
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        String name = login();
        tap(floatItem("float_ll"));
        click(floatItem("chitu_ll_right_pwd"));
        Dialog dialog = TestApp.dialog();
        // An empty old password, and then an empty new password, both give the password_is_null
        // toast.
        click(find(dialog, "chitu_tv_ok"));
        assertEquals(string("chitu_str_password_is_null"), toast());
        type(dialog, "chitu_et_oldpwd", "secret1");
        click(find(dialog, "chitu_tv_ok"));
        assertEquals(string("chitu_str_password_is_null"), toast());
        type(dialog, "chitu_et_pwd", "secret2");
        type(dialog, "chitu_et_confirm_pwd", "secret3");
        click(find(dialog, "chitu_tv_ok"));
        assertEquals(string("chitu_str_password_inconformity"), toast());

        // A wrong old password passes the local checks and goes to the server; the dialog stays
        // open once loading ends.
        type(dialog, "chitu_et_oldpwd", "wrong");
        type(dialog, "chitu_et_confirm_pwd", "secret2");
        click(find(dialog, "chitu_tv_ok"));
        // The newest dialog is the loading one shown during the request.
        Dialog loading = TestApp.dialog();
        await(() -> !loading.isShowing());
        assertTrue(dialog.isShowing());

        type(dialog, "chitu_et_oldpwd", "secret1");
        click(find(dialog, "chitu_tv_ok"));
        await(() -> !dialog.isShowing());
        assertEquals("The password is changed", toast());
        // A successful change also updates the saved account's password.
        assertEquals("secret2", LocaleUtil.getAccount(dialog.getContext()).getPassword());

        AtomicReference<String> reply = new AtomicReference<>();
        // The timestamp serves as both the request key and the URL suffix after baseUrl plus "1".
        String key = ScreenUtil.getTimestamp();
        // Logs in directly with the new password to prove the server took the change; status 0 is
        // the success reply.
        AesRequestClient.getInstance().send("test", ApiUrls.baseUrl + "1" + key,
                OrderSigner.getInstance().buildLoginParams(name, "secret2"), key, "login", (type, result) -> reply.set(result));
        await(() -> reply.get() != null);
        assertEquals(0, new JSONObject(reply.get()).getInt("status"));
    }

    @Test
    public void logoutClearsTheSessionAndTellsTheGame() throws Exception {
        login();
        tap(floatItem("float_ll"));
        // Logout from the menu clears the user, blanks session_id, removes the float window and
        // leaves "logout" as the game's last log line.
        click(floatItem("chitu_ll_right_logout"));
        assertNull(SdkState.getUser());
        assertEquals("", prefs().getString("session_id", null));
        assertNull(floatView());
        assertEquals("logout", TestApp.lastLog("qyj"));

        login();
        // The public logout call must do the same, giving a second "logout" log line.
        XPlay.getInstance().logout(com.almeza.android.ActivityManager.getActivity());
        assertNull(SdkState.getUser());
        assertNull(floatView());
        assertEquals(2, count("qyj", "logout"));
    }

    @Test
    public void exitAsksFirst() throws Exception {
        login();
        Activity activity = com.almeza.android.ActivityManager.getActivity();
        // Exit from the game opens the SDK's exit dialog; cancel closes it and leaves the activity
        // running.
        new MainAgent().onExit();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = TestApp.dialog();
        click(find(exit, "gbga_btn_cancel"));
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // The back key opens the same dialog; OK then logs out, removes the float window and
        // finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        exit = TestApp.dialog();
        click(find(exit, "gbga_btn_ok"));
        assertNull(SdkState.getUser());
        assertEquals("", prefs().getString("session_id", null));
        assertNull(floatView());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheProtocolPage() throws Exception {
        TestApp.start();
        Dialog dialog = TestApp.dialog();
        Activity activity = com.almeza.android.ActivityManager.getActivity();
        // Each agreement link starts WebViewActivity with the page name as the "name" extra; the
        // second is also checked for protocolUrl as its url.
        click(find(dialog, "chitu_tv_privacy1"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(string("chitu_str_user_agreement"), intent.getStringExtra("name"));
        click(find(dialog, "chitu_tv_privacy2"));
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(string("chitu_str_privacy_agreement"), intent.getStringExtra("name"));
        assertEquals(ApiUrls.protocolUrl, intent.getStringExtra("url"));

        // Builds the page from the captured intent and checks its title and the URL its WebView
        // loaded.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(string("chitu_str_privacy_agreement"), page.getTitle().toString());
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ApiUrls.protocolUrl, shadowOf(web).getLastLoadedUrl());
    }
}
