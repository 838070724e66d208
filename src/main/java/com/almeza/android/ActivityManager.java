package com.almeza.android;

import android.app.Activity;

/**
 * The game's running activity, which the channel agent posts its SDK calls to.
 */
public class ActivityManager {
    private static Activity activity;

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        ActivityManager.activity = activity;
    }
}
