/*
 * Checks the Google Play payment path from MainAgent.pay to the StandInServer and the
 * BillingClient stub, which ends a billing flow cancelled unless payNextFlow was called first.
 * Each test notes how many payType, pay or pay_callback requests the server holds before acting,
 * and reads only those that come after. The @Before step points the SDK at the server and sets the
 * Android id that payType must carry. The stub's held list is static, so a test that leaves a
 * purchase held consumes it.
 */
package com.almeza.qyj;

import static com.almeza.qyj.TestApp.await;
import static com.almeza.qyj.TestApp.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import com.almeza.channelsdk.MainAgent;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.tt.hwsdk.SdkState;
import com.tt.hwsdk.utils.google.GooglePayUtil;
import com.tt.hwsdk.standin.StandInServer;
import com.tt.hwsdk.view.ViewManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final MainAgent agent = new MainAgent();
    private StandInServer server;

    @Before
    public void device() throws Exception {
        // TestApp.server also sets the hwsdk.base_url property to the server's address, so it must
        // run before start or login.
        server = TestApp.server();
        androidId();
    }

    /** Robolectric's device has no Android id; a real one has. */
    static void androidId() {
        // Stored under the name android_id; unpaidFlowEndsCancelled expects this exact value in
        // device_androidid, and the last test sets it to null.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2c3d4e5f60789");
    }

    @After
    public void removeFloatWindow() {
        ViewManager.getInstance().onExit();
    }

    /**
     * Every field the pay checks is filled, and key is put last, so it replaces that field:
     * userInfo("Ratio", "1.5") gives the same object with Ratio 1.5. A test that needs a field
     * missing parses the string and removes it.
     */
    static String userInfo(String key, String value) throws Exception {
        return new JSONObject().put("ProductName", "60 gems").put("RoleID", "r7").put("RoleName", "Hero")
                .put("RoleLevel", "12").put("ZoneID", "s1").put("ZoneName", "Zone One").put("Ratio", "10")
                .put("RechargeType", "1").put("UserID", "u42").put(key, value).toString();
    }

    /**
     * tick moves Robolectric's clock at least one second past the last tick, so the SDK does not
     * take this pay for a fast repeat click.
     */
    private void pay(String userInfo, double amount) {
        TestApp.tick();
        agent.pay(userInfo, "game-order-1", "gems60", amount);
    }

    private List<Purchase> held() {
        return new BillingClient(RuntimeEnvironment.getApplication(), null).queryPurchases();
    }

    @Test
    public void unpaidFlowEndsCancelled() throws Exception {
        TestApp.login();
        List<String> calls = TestApp.listen();
        int types = server.received("payType").size();
        int callbacks = server.received("pay_callback").size();
        pay(userInfo("Ratio", "10"), 6.0);
        Dialog loading = TestApp.dialog();
        assertTrue(loading.isShowing());
        assertEquals("Paying…", ((TextView) TestApp.find(loading, "tv_msg")).getText().toString());
        // await idles the main looper every 20 ms for up to 10 s, and that runs the stub's posted
        // cancel.
        await(() -> calls.contains("onPayCancel"));

        // Index types is the first payType request after the baseline, which is this pay's own.
        JSONObject type = server.received("payType").get(types);
        assertEquals("6.0", type.getString("amount"));
        assertEquals(SdkState.getUser().getUid(), type.getString("uid"));
        assertEquals(SdkState.getUser().getUsername(), type.getString("username"));
        assertEquals("a1b2c3d4e5f60789", type.getString("device_androidid"));
        assertEquals("com.cttw.tszw.google", type.getString("app_pack"));
        List<JSONObject> orders = server.received("pay");
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals("gems60", order.getString("google_id"));
        assertEquals("game-order-1", order.getString("extension"));
        assertFalse(prefs().getString("order_id", "").isEmpty());
        // The count is unchanged: a cancelled flow uploads no pay_callback.
        assertEquals(callbacks, server.received("pay_callback").size());
        assertTrue(held().isEmpty());
        assertFalse(loading.isShowing());

        // Paying the same order again after a cancel must reach the server again, for types + 2
        // payType requests in all.
        pay(userInfo("Ratio", "10"), 6.0);
        await(() -> server.received("payType").size() == types + 2);
    }

    @Test
    public void paidPurchaseIsUploadedAndConsumed() throws Exception {
        TestApp.login();
        List<String> calls = TestApp.listen();
        BillingClient.payNextFlow();
        pay(userInfo("Ratio", "10"), 0.99);
        await(() -> calls.contains("onPaySuccess"));
        List<JSONObject> callbacks = server.received("pay_callback");
        String orderId = prefs().getString("order_id", null);
        assertEquals(orderId, callbacks.get(callbacks.size() - 1).getString("order_id"));
        assertTrue(server.isDelivered(orderId));
        assertTrue(held().isEmpty());

        // an order that the server does not know: refused, and the purchase stays
        BillingClient.payNextFlow();
        GooglePayUtil.getInstance().googlePay("gems60", "no-such-order", "0.99");
        await(() -> calls.contains("onPayFailed"));
        // Exactly one is held: the first purchase was consumed, and the refused one stays on the
        // account.
        assertEquals(1, held().size());
        new BillingClient(RuntimeEnvironment.getApplication(), null).consume(held().get(0));
    }

    @Test
    public void heldPurchaseIsUploadedOncePerProcess() throws Exception {
        int callbacks = server.received("pay_callback").size();
        Purchase purchase = BillingClient.holdPurchase("gems60", "no-such-order");
        try {
            TestApp.start();
            await(() -> server.received("pay_callback").size() == callbacks + 1);
            assertEquals("no-such-order", server.received("pay_callback").get(callbacks).getString("order_id"));
            assertEquals(purchase.getPurchaseToken(), server.received("pay_callback").get(callbacks).getString("purchase_token"));

            Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> TestApp.count("Ysw", "onInitSuccess") == 2);
            Thread.sleep(200);
            assertEquals(callbacks + 1, server.received("pay_callback").size());
            assertEquals(1, held().size());
        } finally {
            new BillingClient(RuntimeEnvironment.getApplication(), null).consume(purchase);
        }
    }

    @Test
    public void payNeedsLoginFullInfoADeviceIdAndAnOrder() throws Exception {
        TestApp.start();
        int types = server.received("payType").size();
        pay(userInfo("Ratio", "10"), 6.0);
        assertEquals("Please login first ", ShadowToast.getTextOfLatestToast());

        TestApp.login();
        List<String> calls = TestApp.listen();
        JSONObject partial = new JSONObject(userInfo("Ratio", "10"));
        partial.remove("ZoneName");
        pay(partial.toString(), 6.0);
        pay(userInfo("Ratio", "1.5"), 6.0);
        pay(userInfo("RoleLevel", "high"), 6.0);
        // The missing ZoneName, the fractional Ratio 1.5 and the non-numeric RoleLevel "high" each
        // leave the payType count unchanged.
        assertEquals(types, server.received("payType").size());

        pay(userInfo("Ratio", "10"), 0);
        await(() -> "Invalid amount".equals(ShadowToast.getTextOfLatestToast()));
        // The whole list equals one onPayFailed, so none of the three pays above gave any
        // callback.
        assertEquals(List.of("onPayFailed"), calls);

        // no Android id: the request can't be built, and the paying dialog closes
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", null);
        pay(userInfo("Ratio", "10"), 6.0);
        assertFalse(TestApp.dialog().isShowing());
        // Only one payType request is counted since the baseline, across both the zero-amount pay
        // and this one.
        assertEquals(types + 1, server.received("payType").size());
    }
}
