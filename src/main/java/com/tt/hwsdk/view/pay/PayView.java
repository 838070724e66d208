/*
 * View side of the pay screen: POSTs bytes to a URL and supplies a Context.
 */
package com.tt.hwsdk.view.pay;

import android.content.Context;

import com.tt.hwsdk.view.PresenterAware;

public interface PayView extends PresenterAware<PayPresenter> {
    void postData(String url, byte[] params);

    Context getContext();
}
