package com.tt.hwsdk.http;

import com.tt.hwsdk.http.adapter.DefaultHttpAdapter;

/**
 * The SDK's HTTP set-up: the adapter that onAppCreate installs.
 */
public class HttpConfig {
    private HttpConfig() {
    }

    public static void setHttpAdapter(DefaultHttpAdapter adapter) {
        adapter.install();
    }
}
