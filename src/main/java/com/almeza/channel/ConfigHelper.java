/*
 * Reads channel settings from the application's manifest meta-data, using the activity held by
 * ActivityManager to reach the package manager.
 */
package com.almeza.channel;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.almeza.android.ActivityManager;

/**
 * The channel's values, read from the app's manifest meta-data.
 */
public class ConfigHelper {

    public static String getChannelID() {
        return getMetaData("channel_id");
    }

    public static String getChannelInitUrl() {
        return getMetaData("channel_init_url");
    }

    /**
     * Needs ActivityManager.setActivity to have run first, or the null activity throws here. Gives
     * null when the app has no meta-data, lacks the key, or holds a non-string value under it.
     */
    private static String getMetaData(String key) {
        Activity activity = ActivityManager.getActivity();
        try {
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
