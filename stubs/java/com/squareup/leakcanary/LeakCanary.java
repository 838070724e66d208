/*
 * Stand-in for LeakCanary 1.x, whose AAR needs its resources merged and its R generated: it
 * installs a RefWatcher that watches nothing, and no analyzer process is ever started.
 */
package com.squareup.leakcanary;

import android.app.Application;
import android.content.Context;

public final class LeakCanary {

    private LeakCanary() {
    }

    public static boolean isInAnalyzerProcess(Context context) {
        return false;
    }

    public static RefWatcher install(Application application) {
        return new RefWatcher();
    }
}
