package com.tt.hwsdk.utils;

import android.content.Context;
import android.view.View;

/**
 * The look-ups of ResUtil, plus a string by name and a background by id.
 */
public class StringResUtil extends ResUtil {

    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    public static void applyBackground(Context context, View view, int drawableId) {
        view.setBackground(context.getResources().getDrawable(drawableId, context.getTheme()));
    }
}
