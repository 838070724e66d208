/*
 * Builds the order string from the stored username and the pay params, encrypts it with AES using
 * the key KeyProvider returns for the server URL, remembers the target URL, and has the view POST
 * it. When the page navigates to a URL containing the sandbox host string, it copies the WebView
 * cookies for that target URL into the default java.net cookie store under the server URI, saves
 * any order_id cookie to preferences, and starts PayResultWebSocketService. handleUrl returns
 * false on every path, so the WebView loads every URL itself. The constructor registers itself
 * with the view.
 */
package com.tt.hwsdk.view.pay;

import android.text.TextUtils;
import android.webkit.CookieManager;

import com.chitu350.mobile.utils.AESUtil;
import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.http.OrderSigner;
import com.tt.hwsdk.request.crypto.KeyProvider;
import com.tt.hwsdk.network.UrlConfig;
import com.tt.hwsdk.sdk.ChituPayParams;
import com.tt.hwsdk.service.PayResultWebSocketService;
import com.tt.hwsdk.utils.LogUtil;
import com.tt.hwsdk.utils.prefs.PrefsHelper;

import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayPresenterImpl implements PayPresenter {

    private PayView view;
    /**
     * Target URL of the last pay call; syncCookies reads cookies for it, so it is set only once
     * pay has run.
     */
    private String currentUrl;

    public PayPresenterImpl(PayView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void reset() {

    }

    @Override
    public boolean handleUrl(String currentUrl) {
        LogUtil.i("paypal payUrl:" + currentUrl);
        try {
            // Any exception from the check, the sync or the service start is swallowed and the URL
            // still loads normally.
            if (currentUrl.contains("www.sandbox.paypal")) {
                syncCookies();
                PayResultWebSocketService.start(GBGA.getInstance().getContext());
                return false;
            }
        } catch (Exception e) {
            //ignore
        }
        return false;
    }

    /**
     * Splits the cookie header on ";" and skips empty parts, so entries after the first keep their
     * leading space; the order_id entry is stored trimmed, e.g. "a=1; order_id=77" stores "77".
     * Any exception, such as a null cookie string or no default handler, is printed.
     */
    public void syncCookies() {
        try {
            String cookieStr = CookieManager.getInstance().getCookie(currentUrl);
            String[] cookies = cookieStr.split(";");
            java.net.CookieManager cookieManager = (java.net.CookieManager) CookieHandler.getDefault();
            URI uri = new URI(UrlConfig.serverUrl);
            Map<String, List<String>> cookieMap = new HashMap<String, List<String>>();
            List<String> cookieList = new ArrayList<String>();
            for (String s : cookies) {
                if (!TextUtils.isEmpty(s)) {
                    LogUtil.i("cookies str:" + s);
                    cookieList.add(s);
                    if (s.contains("order_id=")) {
                        PrefsHelper.getInstance(GBGA.getInstance().getApplication()).put("order_id", s.replaceAll("order_id=", "").trim());
                        LogUtil.i("putCookie cookies =  " + s.replaceAll("order_id=", ""));
                    }
                }
            }
            cookieMap.put("Set-Cookie", cookieList);
            // Entries are filed as "Set-Cookie" headers for the server URI, so later java.net
            // requests to that server can send them.
            cookieManager.put(uri, cookieMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void pay(ChituPayParams params) {
        // 得到本次请求的生效地址
        String[] payArray = KeyProvider.getUrlAndKey(UrlConfig.serverUrl);
        String payParam = PrefsHelper.getInstance(view.getContext()).getString("username", "");
        payParam = OrderSigner.getInstance().buildOrderParams(payParam, params.getPrice(), params.getExtension(), params.getServerId(),
                params.getRoleName(), params.getProductName(), params.getRoleId(), params.getProductId());
        LogUtil.i(payParam);
        payParam = AESUtil.encrypt(payParam, payArray[1]);
        LogUtil.i(payParam);
        currentUrl = payArray[0];
        LogUtil.i(currentUrl);
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        view.postData(payArray[0], payParam.getBytes());
    }

}
