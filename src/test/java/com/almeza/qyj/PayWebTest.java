/*
 * Checks the web payment screen. With setWebPay(true) on the server, a pay from MainAgent starts
 * PayActivity, and @Before keeps the intent that the game activity started. The PostingWebView
 * shadow turns WebView.postUrl into a real HTTP post, stores cookies in CookieManager and keeps
 * the reply in page, which tests search for the order id and the googlePay argument. Tests then
 * call the page's JavaScript bridge and its WebViewClient directly. @After turns web pay off and
 * clears the static ApiUrls.fallbackUrl.
 */
package com.almeza.qyj;

import static com.almeza.qyj.TestApp.await;
import static com.almeza.qyj.TestApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.almeza.android.ActivityManager;
import com.almeza.channelsdk.MainAgent;
import com.android.billingclient.api.BillingClient;
import com.tt.hwsdk.network.ApiUrls;
import com.tt.hwsdk.service.PayResultWebSocketService;
import com.tt.hwsdk.standin.StandInServer;
import com.tt.hwsdk.utils.ResUtil;
import com.tt.hwsdk.view.ViewManager;
import com.tt.hwsdk.view.pay.PayActivity;
import com.tt.hwsdk.view.pay.PayJsBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PayWebTest.PostingWebView.class)
public class PayWebTest {

    /** A WebView that really posts, as a device's does: it keeps the page and its cookies. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * It is static, so the tests read the body of the most recent post from any WebView, and
         * each new screen overwrites it.
         */
        static String page;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), postData)).build();
            // The call runs synchronously on the calling thread, so page is set by the time
            // postUrl returns; try-with-resources closes the response.
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                for (String cookie : response.headers("Set-Cookie")) {
                    // Each Set-Cookie header is stored for the posted url, so the WebView's later
                    // requests can carry the session.
                    CookieManager.getInstance().setCookie(url, cookie);
                }
                page = response.body().string();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private StandInServer server;
    private List<String> calls;
    private Activity game;
    private Intent payIntent;

    @Before
    public void openPayScreen() throws Exception {
        server = TestApp.server();
        server.setWebPay(true);
        PayTest.androidId();
        TestApp.login();
        calls = TestApp.listen();
        game = ActivityManager.getActivity();
        TestApp.tick();
        new MainAgent().pay(PayTest.userInfo("Ratio", "10"), "game-order-1", "gems60", 6.0);
        // The assignment inside the condition keeps the intent once the game activity has started
        // one. getNextStartedActivity takes it off the queue, so it can be read only once.
        await(() -> (payIntent = shadowOf(game).getNextStartedActivity()) != null);
    }

    @After
    public void close() {
        server.setWebPay(false);
        // fallbackUrl is static and set by the googlePay step, so it is cleared before the next
        // test.
        ApiUrls.fallbackUrl = null;
        ViewManager.getInstance().onExit();
    }

    private PayActivity screen() {
        // Each call builds a new screen from the same intent; the screen posts the order again and
        // replaces page.
        return Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
    }

    private static WebView webView(Activity screen) {
        return screen.findViewById(ResUtil.getId(screen, "webview"));
    }

    private static String pageOrder() {
        // (?s) lets . cross line breaks, so a page holding <h1>Order A12</h1> gives A12. A page
        // without that heading comes back whole.
        return PostingWebView.page.replaceAll("(?s).*<h1>Order (\\w+)</h1>.*", "$1");
    }

    @Test
    public void payScreenPostsTheOrderToThePage() throws Exception {
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        screen();
        assertTrue(PostingWebView.page.contains("60 gems for Hero: 6.0"));
        List<JSONObject> orders = server.received("web_pay");
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals(prefs().getString("username", null), order.getString("username"));
        assertEquals("gems60", order.getString("product_id"));
        assertEquals("game-order-1", order.getString("extension"));
        assertEquals("s1", order.getString("serverid"));
    }

    @Test
    public void pageClosesScreenToastsAndStartsGooglePay() throws Exception {
        PayActivity screen = screen();
        ((PayJsBridge) shadowOf(webView(screen)).getJavascriptInterface("swl350")).close_pay("");
        // Idling the main looper runs the work the bridge call queued, before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertFalse(game.isFinishing());

        screen = screen();
        PayJsBridge bridge = (PayJsBridge) shadowOf(webView(screen)).getJavascriptInterface("swl350");
        bridge.show_toast("Paid with care");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Paid with care", ShadowToast.getTextOfLatestToast());
        bridge.pay_successs();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        screen = screen();
        bridge = (PayJsBridge) shadowOf(webView(screen)).getJavascriptInterface("swl350");
        // Cuts the argument out of the page's googlePay(JSON.stringify(...))' call. (.*?) stops at
        // the first ))', so googlePay(JSON.stringify({"a":1}))' yields {"a":1}.
        String googlePay = PostingWebView.page.replaceAll("(?s).*googlePay\\(JSON.stringify\\((.*?)\\)\\)'.*", "$1");
        BillingClient.payNextFlow();
        bridge.googlePay(googlePay);
        assertTrue(screen.isFinishing());
        // The callback url is switched to the web one under the server's address.
        assertEquals(server.url() + "web/pay_callback", ApiUrls.fallbackUrl);
        await(() -> calls.contains("onPaySuccess"));
        assertTrue(server.isDelivered(pageOrder()));
        assertFalse(game.isFinishing());
    }

    @Test
    public void payPalResultComesOverTheWebSocket() throws Exception {
        WebView webView = webView(screen());
        String orderId = pageOrder();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.sandbox.paypal.com/checkoutnow?token=EC-1");
        assertEquals(orderId, prefs().getString("order_id", null));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PayResultWebSocketService.class.getName(), start.getComponent().getClassName());

        PayResultWebSocketService unpaid = Robolectric.buildService(PayResultWebSocketService.class, start)
                .create().startCommand(0, 1).get();
        await(() -> calls.contains("onPayFailed") && shadowOf(unpaid).isStoppedBySelf());

        server.markPaid(orderId);
        PayResultWebSocketService paid = Robolectric.buildService(PayResultWebSocketService.class, start)
                .create().startCommand(0, 2).get();
        await(() -> calls.contains("onPaySuccess") && shadowOf(paid).isStoppedBySelf());
    }
}
