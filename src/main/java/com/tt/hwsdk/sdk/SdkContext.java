package com.tt.hwsdk.sdk;

import android.content.Context;

/**
 * Holds the application context for code that runs outside an activity.
 */
public class SdkContext {
    private static final SdkContext instance = new SdkContext();
    private Context context;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
