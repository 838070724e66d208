package com.tt.hwsdk.utils.google;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.tt.hwsdk.utils.LogUtil;

/**
 * The start-up upload: the purchases that billing still holds are uploaded, as after a purchase.
 */
public class GoogleInitializer {
    private static final GoogleInitializer instance = new GoogleInitializer();

    private GoogleInitializer() {
    }

    public static GoogleInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        for (Purchase purchase : GooglePayUtil.getInstance().queryPurchases()) {
            LogUtil.i("uploading held purchase " + purchase.getObfuscatedAccountId());
            GooglePayUtil.getInstance().upload(purchase);
        }
    }
}
