/*
 * Contract for the pay screen's logic: start a payment, reset, and inspect navigated URLs.
 */
package com.tt.hwsdk.view.pay;

import com.tt.hwsdk.sdk.ChituPayParams;
import com.tt.hwsdk.view.BasePresenter;

public interface PayPresenter extends BasePresenter {
    void reset();

    void pay(ChituPayParams params);

    boolean handleUrl(String currentUrl);

}
