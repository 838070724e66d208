/*
 * Process-wide static state shared by the SDK: the logged-in user, two start-up flags, and the
 * language list that getLocale turns into a locale code.
 */
package com.tt.hwsdk;

import com.tt.hwsdk.bean.User;
import com.tt.hwsdk.utils.LocaleUtil;

public class SdkState {


    public static boolean appCreated = true;
    /**
     * Read and cleared by initSDK, and set again by onAppCreate.
     */
    public static boolean needsUpload = true;
    public static User user;
    private static String[] locales;


    public static void setUser(User user) {
        SdkState.user = user;
    }

    public static User getUser() {
        return user;
    }

    public static void setLocales(String[] locales) {
        SdkState.locales = locales;
    }

    /**
     * With no list set, the device locale decides: zh_TW gives zh_tw, other zh gives zh_cn, and
     * anything else gives en_us. An empty list gives "". Otherwise only the first entry counts,
     * and the device can override it: with {"en_US"} on a zh_TW device the result is "zh_cn".
     */
    public static String getLocale() {

        if (locales == null) {
            if (LocaleUtil.getCurrentLocale().toString().startsWith("zh_TW")) {
                return "zh_tw";
            } else if (LocaleUtil.getCurrentLocale().toString().startsWith("zh")) {
                return "zh_cn";
            } else if (LocaleUtil.getCurrentLocale().toString().startsWith("en")) {
                return "en_us";
            } else {
                return "en_us";
            }
        }

        if (locales.length <= 0) {
            return "";
        }

        String locale = locales[0];
        if (locale.equals("zh_CN")) {

            if (LocaleUtil.getCurrentLocale().toString().startsWith("zh_TW")) {
                return "zh_tw";
            } else {
                return "zh_cn";
            }
        } else if (locale.equals("en_US")) {

            if (LocaleUtil.getCurrentLocale().toString().startsWith("zh")) {
                return "zh_cn";
            } else {
                return "en_us";
            }
        } else if (locale.equals("zh_TW")) {

            return "zh_tw";
        } else {
            return "en_us";
        }

    }
}
