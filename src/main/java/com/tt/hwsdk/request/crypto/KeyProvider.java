package com.tt.hwsdk.request.crypto;

import com.tt.hwsdk.utils.ScreenUtil;

/**
 * The web pay page's address and key, on the scheme of the other requests: "1" and a fresh nonce
 * close the address, and the nonce is the key.
 */
public class KeyProvider {

    public static String[] getUrlAndKey(String serverUrl) {
        String nonce = ScreenUtil.getNonce();
        return new String[]{serverUrl + "pay/1" + nonce, nonce};
    }
}
