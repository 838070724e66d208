/*
 * Stand-in for Google Play Billing, which no package registry reached here serves, and whose store
 * is not rebuilt. It answers unpaid: a billing flow ends cancelled and no purchase is held. Only a
 * test's own call (payNextFlow, holdPurchase) makes a flow paid or puts a purchase on the account.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    /** The purchases that the account holds and that are not consumed yet. */
    private static final List<Purchase> held = new ArrayList<>();
    private static boolean nextFlowPaid;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the next billing flow ends paid. */
    public static synchronized void payNextFlow() {
        nextFlowPaid = true;
    }

    /** Test hook: the account holds a purchase of productId, bought for the app's order accountId. */
    public static synchronized Purchase holdPurchase(String productId, String accountId) {
        Purchase purchase = new Purchase(productId, accountId);
        held.add(purchase);
        return purchase;
    }

    /** The flow's result reaches the listener on the main thread, as the store's does. */
    public void launchBillingFlow(Activity activity, final String productId, final String accountId) {
        final boolean paid;
        synchronized (BillingClient.class) {
            paid = nextFlowPaid;
            nextFlowPaid = false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onPurchasesUpdated(OK, Collections.singletonList(holdPurchase(productId, accountId)));
                } else {
                    listener.onPurchasesUpdated(USER_CANCELED, null);
                }
            }
        });
    }

    public List<Purchase> queryPurchases() {
        synchronized (BillingClient.class) {
            return new ArrayList<>(held);
        }
    }

    public void consume(Purchase purchase) {
        synchronized (BillingClient.class) {
            held.remove(purchase);
        }
    }
}
