/*
 * Writes info, debug and error lines to Android's log under one fixed tag; String.valueOf turns a
 * null message into the text "null" before it is logged.
 */
package com.tt.hwsdk.utils;

import android.app.Application;
import android.util.Log;

/**
 * The SDK's log, under the tag "hwsdk".
 */
public class LogUtil {
    private static final String TAG = "hwsdk";

    public static void init(Application application) {
        i("log ready for " + application.getPackageName());
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
