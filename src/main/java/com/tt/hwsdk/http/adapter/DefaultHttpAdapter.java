package com.tt.hwsdk.http.adapter;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * Keeps the cookies of the SDK's requests in a java.net.CookieManager, the default CookieHandler.
 */
public class DefaultHttpAdapter {

    public void install() {
        CookieHandler.setDefault(new CookieManager());
    }
}
