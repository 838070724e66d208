/*
 * Keeps one FaceBookEventTool per Application and passes that Application to Facebook's
 * activateApp.
 */
package com.tt.hwsdk.adjust;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;

/**
 * Reports the app's activation to Facebook's app events.
 */
public class FaceBookEventTool {
    private static FaceBookEventTool instance;
    private final Application application;

    private FaceBookEventTool(Application application) {
        this.application = application;
    }

    public static synchronized FaceBookEventTool getInstance(Application application) {
        // Asking with a different Application replaces the held instance, so the one returned
        // always wraps the argument.
        if (instance == null || instance.application != application) {
            instance = new FaceBookEventTool(application);
        }
        return instance;
    }

    public void activate() {
        AppEventsLogger.activateApp(application);
    }
}
