/*
 * Builds endpoint URLs once, when the class first loads, by appending paths to UrlConfig.baseUrl,
 * so later changes to baseUrl do not alter them. The locale and GBGA metadata holding an int
 * "game_id" must be available at that moment.
 */
package com.tt.hwsdk.network;

import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.SdkState;

public class ApiUrls {

    public static String baseUrl = UrlConfig.baseUrl;
    public static final String protocolUrl = baseUrl + "err_page/user_protocol.html?language=" + SdkState.getLocale();
    public static final String combineLoginUrl = baseUrl + "game/combine_sdk/login";
    public static final String guestLoginUrl = baseUrl + "login/openid/!/type/guest";
    public static final String loginUrl = baseUrl + "login";

    public static String fallbackUrl;
    public static String passwordUrl;
    public static String payCallbackUrl;
    static {
        passwordUrl = baseUrl + "sdk/yapsw";
        payCallbackUrl = baseUrl + "game/combine_sdk/pay_callback/cp/google/game_id/" + GBGA.getInstance().getMetaData().getInt("game_id");
    }



}
