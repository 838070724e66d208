/*
 * Carries a purchase from launch to settlement. googlePay starts the billing flow on GBGA's
 * context, and onPurchasesUpdated gets the outcome. upload then posts each purchase to the server,
 * consuming it and reporting success only when the reply parses with status 0. Cancels and other
 * failures go straight to XPlay's listener. initBillingClient has to run before any other call,
 * because the billing field starts out null.
 */
package com.tt.hwsdk.utils.google;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.XPlay;
import com.tt.hwsdk.bean.BaseBean;
import com.tt.hwsdk.listener.ResultListener;
import com.tt.hwsdk.network.ApiUrls;
import com.tt.hwsdk.network.DeviceRequestClient;
import com.tt.hwsdk.sdk.SdkContext;
import com.tt.hwsdk.utils.GsonUtil;
import com.tt.hwsdk.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play purchases: a purchase is uploaded to the pay callback (fallbackUrl when the pay page
 * set one) and consumed once the server accepts it.
 */
public class GooglePayUtil implements BillingClient.PurchasesUpdatedListener {
    private static final GooglePayUtil instance = new GooglePayUtil();
    private BillingClient billingClient;

    private GooglePayUtil() {
    }

    public static GooglePayUtil getInstance() {
        return instance;
    }

    public void initBillingClient() {
        billingClient = new BillingClient(SdkContext.getInstance().getContext(), this);
    }

    /**
     * Starts the purchase of productId for the server's order orderId.
     */
    public void googlePay(String productId, String orderId, String price) {
        LogUtil.i("googlePay productId=" + productId + " orderId=" + orderId + " price=" + price);
        billingClient.launchBillingFlow(GBGA.getInstance().getContext(), productId, orderId);
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // An OK code with a null list falls to the failure branch, as does any code other than OK
        // or user cancel.
        if (responseCode == BillingClient.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                upload(purchase);
            }
        } else if (responseCode == BillingClient.USER_CANCELED) {
            XPlay.getInstance().getListener().onPayCancel();
        } else {
            XPlay.getInstance().getListener().onPayFailed();
        }
    }

    /**
     * Package-private so GoogleInitializer in this package can upload the purchases still held at
     * start-up.
     */
    List<Purchase> queryPurchases() {
        return billingClient.queryPurchases();
    }

    void upload(final Purchase purchase) {
        Map<String, Object> params = new HashMap<>();
        // The purchase's account-id value is sent as order_id, the server's order for this
        // purchase.
        params.put("order_id", purchase.getObfuscatedAccountId());
        params.put("product_id", purchase.getProductId());
        params.put("purchase_token", purchase.getPurchaseToken());
        // TextUtils.isEmpty is true for null as well as for "", so in either case the regular pay
        // callback URL is used.
        String url = TextUtils.isEmpty(ApiUrls.fallbackUrl) ? ApiUrls.payCallbackUrl : ApiUrls.fallbackUrl;
        DeviceRequestClient.getInstance().post("google", params, url, "", "google_pay", new ResultListener() {
            @Override
            public void getResult(String type, String result) {
                BaseBean bean = null;
                try {
                    bean = GsonUtil.getInstance().toModel(result, BaseBean.class);
                } catch (Exception e) {
                    LogUtil.e("error:" + type + " " + result);
                }
                // A reply that fails to parse leaves bean null, which counts as a failure. The
                // purchase then stays unconsumed, so a later start-up upload can send it again.
                if (bean != null && bean.getStatus() == 0) {
                    billingClient.consume(purchase);
                    XPlay.getInstance().getListener().onPaySuccess();
                } else {
                    XPlay.getInstance().getListener().onPayFailed();
                }
            }
        });
    }
}
