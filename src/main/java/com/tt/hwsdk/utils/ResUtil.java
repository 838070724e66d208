/*
 * Turns resource names into ids at run time by asking the context's Resources for the name, of a
 * given type, under the context's own package name; each public getter fixes one type. A name that
 * is not found gives id 0, so callers need to check for 0 before using the id.
 */
package com.tt.hwsdk.utils;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the app's package.
 */
public class ResUtil {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    /**
     * Same lookup as getId, since view ids are resources of type "id".
     */
    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}
