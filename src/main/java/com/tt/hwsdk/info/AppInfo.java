/*
 * Reads the app's package name and version name through the context held by SdkContext, which must
 * be initialised first.
 */
package com.tt.hwsdk.info;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tt.hwsdk.sdk.SdkContext;

/**
 * The running app's package name and version name.
 */
public class AppInfo {
    private static final AppInfo instance = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return instance;
    }

    public String getPackageName() {
        return SdkContext.getInstance().getContext().getPackageName();
    }

    public String getVersionName() {
        Context context = SdkContext.getInstance().getContext();
        try {
            // Gives "" if the package manager cannot find the running package; versionName itself
            // can still be null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
