/*
 * Wraps one private SharedPreferences file behind a single static instance tied to the application
 * context. Writes go through one typed put, and reads come back as string, int or boolean.
 */
package com.tt.hwsdk.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values, kept in one SharedPreferences file of the application.
 */
public class PrefsHelper {
    private static final String FILE_NAME = "chitu_sdk_prefs";
    private static PrefsHelper instance;
    private final Context context;
    private final SharedPreferences prefs;

    private PrefsHelper(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefsHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing with the application context lets callers that pass different activities share
        // one instance. A new one is made only on the first call or when the application context
        // differs.
        if (instance == null || instance.context != app) {
            instance = new PrefsHelper(app);
        }
        return instance;
    }

    /**
     * Stores a String, int, boolean or long; null removes the key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory values at once and writes to disk in the background, so
        // reads right after put already see the change.
        editor.apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
