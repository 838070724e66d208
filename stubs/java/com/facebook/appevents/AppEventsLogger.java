/*
 * Stand-in for the Facebook app-events call, which is not rebuilt here: the activation is logged
 * under the tag "AppEventsLogger" instead of being sent to Facebook.
 */
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
