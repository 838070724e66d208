/*
 * Gathers small static helpers: random nonces and timestamps as text, a click throttle, and screen
 * size and dp conversion from the context's display metrics. The click check is the only stateful
 * part, with one last-click time shared by every caller in the process.
 */
package com.tt.hwsdk.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import java.security.SecureRandom;

public class ScreenUtil {
    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();
    /**
     * A second click within this many milliseconds of the last one is a fast click.
     */
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * 16 random letters and digits.
     */
    public static String getNonce() {
        StringBuilder builder = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            builder.append(NONCE_CHARS.charAt(random.nextInt(NONCE_CHARS.length())));
        }
        return builder.toString();
    }

    /**
     * The current time in milliseconds, as text.
     */
    public static String getTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // A zero lastClickTime marks no earlier click, which is never fast. For clicks at 1000 and
        // 1400 ms the gap is 400, so the result is fast. The time is stored even for a fast click,
        // so clicks every 400 ms all count as fast.
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 gives 5.
        return (int) (dp * getMetrics(context).density + 0.5f);
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
