/*
 * Stand-in for the Adjust attribution SDK, which is not rebuilt here: it logs the start and each
 * tracked event under the tag "Adjust" instead of sending them to Adjust's servers. With no
 * attribution server there is no device id (adid).
 */
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private static final String TAG = "Adjust";
    private static String appToken;

    private Adjust() {
    }

    public static void onCreate(String token, String environment) {
        appToken = token;
        Log.i(TAG, "start app_token=" + token + " environment=" + environment);
    }

    public static void trackEvent(String eventToken) {
        if (appToken == null) {
            Log.w(TAG, "event " + eventToken + " dropped: the SDK is not started");
            return;
        }
        Log.i(TAG, "event " + eventToken);
    }

    /**
     * The device id that attribution assigns; null until an attribution server has answered.
     */
    public static String getAdid() {
        return null;
    }
}
