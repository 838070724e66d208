/*
 * Central singleton behind the public entry class. It keeps the activity, application and manifest
 * meta-data, and sends signed requests for config, device activation, pay type, order creation and
 * role reports. It handles every reply in getResult, which switches on the tag passed with each
 * request. The host calls onAppAttachBaseContext and onAppCreate from its Application, then
 * initSDK with an activity, because later calls read metaData, application and mContext. A
 * purchase runs from pay to the payType reply, then to either the pay view or a signed "pay"
 * request, then from the pay reply to GooglePayUtil.googlePay, with payparams carrying the order
 * between steps.
 */
package com.tt.hwsdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tt.hwsdk.adjust.AdjustTool;
import com.tt.hwsdk.adjust.FaceBookEventTool;
import com.tt.hwsdk.bean.BaseBean;
import com.tt.hwsdk.bean.CommonBean;
import com.tt.hwsdk.bean.ConfigBean;
import com.tt.hwsdk.bean.RoleInfo;
import com.tt.hwsdk.http.HttpConfig;
import com.tt.hwsdk.http.OrderSigner;
import com.tt.hwsdk.http.adapter.DefaultHttpAdapter;
import com.tt.hwsdk.info.AppInfo;
import com.tt.hwsdk.listener.ResultListener;
import com.tt.hwsdk.network.AesRequestClient;
import com.tt.hwsdk.network.ApiUrls;
import com.tt.hwsdk.network.DeviceRequestClient;
import com.tt.hwsdk.network.UrlConfig;
import com.tt.hwsdk.pay.AggregationOrderBean;
import com.tt.hwsdk.sdk.ChituPayParams;
import com.tt.hwsdk.sdk.Params;
import com.tt.hwsdk.sdk.SdkContext;
import com.tt.hwsdk.utils.ConfigFileReader;
import com.tt.hwsdk.utils.GsonUtil;
import com.tt.hwsdk.utils.LogUtil;
import com.tt.hwsdk.utils.ResUtil;
import com.tt.hwsdk.utils.ScreenUtil;
import com.tt.hwsdk.utils.ToastUtil;
import com.tt.hwsdk.utils.google.GoogleInitializer;
import com.tt.hwsdk.utils.google.GooglePayUtil;
import com.tt.hwsdk.utils.prefs.PrefsHelper;
import com.tt.hwsdk.view.ViewManager;
import com.tt.hwsdk.widget.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GBGA implements ResultListener {
    public static final int GETORDER_BEGIN = 0x00000003;
    public static final int GETORDER_END = 0x00000004;
    /**
     * Eagerly created single instance; the constructor is private, so every caller shares the same
     * state fields below.
     */
    private static GBGA instance = new GBGA();
    /**
     * Activity passed to initSDK; getResult uses it for preferences, toasts and strings, so it
     * must be set before any reply arrives.
     */
    public Activity mContext;
    /**
     * Set by onAppCreate; initSDK hands it to FaceBookEventTool, so onAppCreate must run first.
     */
    public Application application;
    /**
     * Parameters of the latest pay call, read again by the payType and pay replies to send the
     * order request and start the purchase; null until pay first gets past its checks.
     */
    public ChituPayParams payparams;
    public static int GETORDER_STATU;
    private String tag = "gbga";
    private Dialog dialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Manifest meta-data set by onAppAttachBaseContext; it is null until then, and initSDK and pay
     * read game_id from it.
     */
    private Bundle metaData;
    private Dialog loadingDialog;
    /**
     * Login switch from the config reply, defaulting to "0"; the reply also saves it under
     * "login_swift".
     */
    private String loginSwitch = "0";
    /**
     * Gate for pay: pay only sends its request while this is true and then clears it;
     * dismissLoading sets it back, and that runs at the end of every getResult.
     */
    private boolean isClick = true;
    private int payErrCount;
    /**
     * Consecutive config failures; initSDK reloads it from "config_err_count", so retries from an
     * earlier launch still count toward the switch to baseUrl.
     */
    private int errCount;

    private GBGA() {
    }

    public static GBGA getInstance() {
        return instance;
    }

    /**
     * Only called from initSDK, and only while SdkState.needsUpload is set.
     */
    private void startUpload(Context context) {
        GoogleInitializer.getInstance().init(context);
    }

    /**
     * Re-enables pay before closing the dialog, so pay is usable again even if dismiss throws;
     * exceptions from dismiss are swallowed.
     */
    public void dismissLoading() {
        this.isClick = true;
        try {
            if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
                this.loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    public void exitGame(final Activity mContext) {
        ViewManager.getInstance().exitGame(mContext);
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Requests the server config for the current app version; the reply comes back to getResult as
     * type "config", which calls this method again after an empty body.
     */
    public void getConfigApi() {
        String nonce = ScreenUtil.getNonce();
        // The same nonce goes into both the URL and the send call.
        String url = ApiUrls.baseUrl + "1" + nonce;
        AesRequestClient.getInstance().send(this.tag,
                url,
                OrderSigner.getInstance().signVersion(AppInfo.getInstance().getVersionName()), nonce
                , "config", this);

    }

    public Activity getContext() {
        return mContext;
    }

    public Bundle getMetaData() {
        return metaData;
    }

    @Override
    public void getResult(String type, String result) {
        LogUtil.i("type：" + type + ";result:" + result);
        switch (type) {
            case "config":
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    // Any non-empty reply resets the stored failure count.
                    PrefsHelper.getInstance(mContext).put("config_err_count", 0);
                    try {
                        ConfigBean configBean = GsonUtil.getInstance().toModel(result, ConfigBean.class);
                        if (configBean != null && configBean.getConfig() != null) {
                            ConfigBean.Config config = configBean.getConfig();
                            LogUtil.d("configBean===========:" + config.toString());
                            loginSwitch = config.getLogin_swift();
                            if (TextUtils.isEmpty(loginSwitch) || loginSwitch.equals("null")) {
                                loginSwitch = "0";
                            }
                            PrefsHelper.getInstance(mContext).put("login_swift", loginSwitch);
                            PrefsHelper.getInstance(mContext).put("fb_login_switch", config.getFb_login_switch());
                            PrefsHelper.getInstance(mContext).put("gg_login_switch", config.getGg_login_switch());

                            // onInitSuccess fires only when the body parses and has a config
                            // section; a body without one, or one that fails to parse, reports
                            // onInitFailed with the body, and is not retried.
                            XPlay.getInstance().getListener().onInitSuccess();
                            // AdjustTool.activate runs only after a config reply that parsed with
                            // a config section.
                            AdjustTool.activate();
                        } else {
                            XPlay.getInstance().getListener().onInitFailed(result);
                        }
                    } catch (Exception e) {
                        LogUtil.e("error:configBean初始化失败");
                        XPlay.getInstance().getListener().onInitFailed(result);
                    }

                } else {
                    // Each failure retries after 3 seconds. Starting from 0: the first and second
                    // failures retry with a toast. The third makes the count 3, which is above 2,
                    // so the count is reset, serverUrl is switched to baseUrl and saved as
                    // "base_url", and the retry shows no toast.
                    errCount++;
                    PrefsHelper.getInstance(mContext).put("config_err_count", errCount);
                    if (errCount > 2) {
                        errCount = 0;
                        PrefsHelper.getInstance(mContext).put("config_err_count", 0);
                        UrlConfig.serverUrl = UrlConfig.baseUrl;
                        PrefsHelper.getInstance(mContext).put("base_url", UrlConfig.serverUrl);
                        new Handler(Looper.getMainLooper()).postDelayed(this::getConfigApi, 3000);
                    } else {
                        new Handler(Looper.getMainLooper()).postDelayed(this::getConfigApi, 3000);
                        ToastUtil.show(mContext,
                                mContext.getString(ResUtil.getStringId(mContext, "chitu_str_fail_reconnection")));
                    }
                }
                break;
            case "pay":
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    try {
                        AggregationOrderBean orderResult = GsonUtil.getInstance().toModel(result,
                                AggregationOrderBean.class);
                        if (orderResult != null) {
                            // Status 0 and -99 are both treated as an order created. Any other
                            // status shows the server message if there is one and reports
                            // onPayFailed, as an unparseable body does.
                            if (orderResult.getStatus() == 0 || orderResult.getStatus() == -99) {
                                if (payparams != null) {
                                    // The server's order ID is stored on payparams and, trimmed,
                                    // in preferences under "order_id" before the purchase starts.
                                    payparams.setOrderID(orderResult.getOrder_id());
                                    PrefsHelper.getInstance(SdkContext.getInstance().getContext())
                                            .put("order_id", orderResult.getOrder_id().trim());
                                    // The purchase uses the Google ID when it is set and not
                                    // "null", otherwise the product ID, with the same order ID and
                                    // price in both cases.
                                    if (!TextUtils.isEmpty(payparams.getGoogleID()) && !"null".equals(payparams.getGoogleID())) {
                                        LogUtil.i("谷歌id存在 继续");
                                        GooglePayUtil.getInstance().googlePay(payparams.getGoogleID(), payparams.getOrderID(),
                                                payparams.getPrice());
                                    } else {
                                        LogUtil.i("谷歌id为空，用产品id");
                                        GooglePayUtil.getInstance().googlePay(payparams.getProductId(), payparams.getOrderID(),
                                                payparams.getPrice());
                                    }
                                }
                            } else {
                                if (!TextUtils.isEmpty(orderResult.getMsg())) {
                                    ToastUtil.show(mContext, orderResult.getMsg());
                                }
                                XPlay.getInstance().getListener().onPayFailed();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("error:PAY失败");
                        XPlay.getInstance().getListener().onPayFailed();
                    }
                }
                break;
            case "payType":
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    try {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // optBoolean gives false when "bool" is missing or not a boolean, so
                            // such a reply takes the order-request branch.
                            boolean isChituchannel = jsonObject.optBoolean("bool");
                            if (isChituchannel) {
                                if (payparams != null) {
                                    // True hands the stored parameters to the pay view instead of
                                    // creating an order here.
                                    ViewManager.getInstance().showPay(payparams);
                                }
                            } else {
                                if (payparams != null) {
                                    String nonce = ScreenUtil.getNonce();
                                    String url = ApiUrls.baseUrl + "1" + nonce;
                                    // Creates the order with a signature over the logged-in
                                    // username and the pay fields; the reply returns as type
                                    // "pay". pay checked the user before it sent the payType
                                    // request.
                                    AesRequestClient.getInstance().send(this.tag, url,
                                            OrderSigner.getInstance().signPay(SdkState.getUser().getUsername(),
                                                    payparams.getPrice() + "", payparams.getExtension(),
                                                    payparams.getServerId(), payparams.getRoleName(),
                                                    payparams.getRoleId(), payparams.getProductName(),
                                                    payparams.getGoogleID(), payparams.getProductId()),
                                            nonce, "pay", this);

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body reports onPayFailed; an empty one reports nothing
                            // to the listener.
                            XPlay.getInstance().getListener().onPayFailed();
                        }

                    } catch (Exception e) {
                        LogUtil.e("error:PAYTYPE失败");
                        XPlay.getInstance().getListener().onPayFailed();
                    }
                }
                break;
            case "active":
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    try {
                        CommonBean commonBean = GsonUtil.getInstance().toModel(result, CommonBean.class);
                        if (commonBean != null) {
                            if (commonBean.getStatus() == 0) {
                                LogUtil.i("ACTIVE成功");
                                // Marks the device active so initSDK skips the activation request
                                // on later launches; any non-zero status leaves it unset, and the
                                // request is sent again next time.
                                PrefsHelper.getInstance(mContext).put("device_active", true);
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e("error:ACTIVE失败");
                    }
                }
                break;
            case "enter_game":
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    try {
                        BaseBean commonBean = GsonUtil.getInstance().toModel(result, BaseBean.class);
                        // Role reports only log the outcome; nothing is passed to the listener.
                        if (commonBean != null && commonBean.getStatus() == 0) {
                            LogUtil.i("数据上报成功");
                        } else {
                            LogUtil.i("数据上报失败");
                        }
                    } catch (Exception e) {
                        LogUtil.e("error:ENTERGAME失败");
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every type, including right after the payType reply has sent the pay request.
        dismissLoading();
    }

    public Params getSDKParams(Context context) {

        // Passes the map read from this properties file straight into Params.
        Map<String, String> params = ConfigFileReader.readProperties(context,
                "xplay_adjust_config.properties");
        return new Params(params);
    }

    public void initSDK(Activity context) {
        // mContext must be set before getConfigApi, since its reply uses it for preferences and
        // toasts.
        this.mContext = context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        errCount = PrefsHelper.getInstance(mContext).getInt("config_err_count", 0);
        getConfigApi();
        LogUtil.i("initSDK FaceBookEventTool activate 开始");
        // Uses the application stored by onAppCreate.
        FaceBookEventTool.getInstance(getApplication()).activate();
        LogUtil.i("initSDK FaceBookEventTool activate 结束");
        boolean active = PrefsHelper.getInstance(context).getBoolean("device_active", false);
        // Activation is sent only until a reply with status 0 stores device_active; game_id comes
        // from the manifest meta-data, and Bundle.getInt gives 0 when the key is missing.
        if (!active) {
            String nonce = ScreenUtil.getNonce();
            String url = ApiUrls.baseUrl + "1" + nonce;
            AesRequestClient.getInstance().send(this.tag,
                    url,
                    OrderSigner.getInstance().signActive(getMetaData().getInt("game_id")), nonce,
                    "active", this);
        }
        GooglePayUtil.getInstance().initBillingClient();
        // needsUpload is true at class load and is set again by onAppCreate, so the upload init
        // runs only on the first initSDK after each app creation.
        if (SdkState.needsUpload) {
            startUpload(context);
            SdkState.needsUpload = false;
        }
    }

    public void login(final Activity mContext) {
        ViewManager.getInstance().showLogin(mContext);
    }

    public void logout(final Activity mContext) {
        ViewManager.getInstance().logout();
    }

    public void onAppAttachBaseContext(Application application, Context context) {
        // Must run before initSDK and pay, which read game_id from this bundle.
        metaData = getMetaData(context);
    }

    /**
     * Returns the manifest meta-data, or an empty Bundle when there is none or the package cannot
     * be found, so this method never returns null.
     */
    private Bundle getMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai != null) {
                if (ai.metaData != null) {
                    return ai.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return new Bundle();
    }


    /**
     * Host hook for Application creation: sets the HTTP adapter, logging and AdjustTool before any
     * request is made, and re-arms the one-time upload step in initSDK.
     */
    public void onAppCreate(Application application) {

        this.application = application;
        SdkState.appCreated = true;
        SdkState.needsUpload = true;
        HttpConfig.setHttpAdapter(new DefaultHttpAdapter());
        LogUtil.init(application);
        AdjustTool.init(application);
    }

    public void onDestroy() {
    }

    public void pay(final ChituPayParams payParams) {

        // Fast repeat taps are dropped before anything else, including the login check.
        if (ScreenUtil.isFastClick()) {
            return;
        }
        LogUtil.i("支付参数：" + payParams.toString());
        if (SdkState.getUser() == null) {
            ToastUtil.show(getContext(), "Please login first ");
            return;
        }
        // Stored before the request so the payType and pay replies can read it.
        payparams = payParams;
        LogUtil.i(payParams.getGoogleID() + ";" + payParams.getProductId());
        String price = payParams.getPrice();
        JSONObject params = new JSONObject();
        try {

            params.put("json", "1");
            // game_id is sent as a string; if this throws, the error is printed and the request
            // still goes out with whatever was already put.
            params.put("game_id", getMetaData().getInt("game_id") + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, Object> configUrlParamMaps = new HashMap<>();
        configUrlParamMaps.put("amount", price);
        configUrlParamMaps.put("uid", SdkState.getUser().getUid());
        configUrlParamMaps.put("username", SdkState.getUser().getUsername());
        // A second pay while a request is in flight is ignored silently until dismissLoading
        // resets isClick.
        if (isClick) {
            showLoading("chitu_str_paying");
            isClick = false;
            DeviceRequestClient.getInstance().post(this.tag, configUrlParamMaps,
                    ApiUrls.passwordUrl, params.toString(), "payType", this);
        }
    }

    public void setLocaleLanguage(String[] languages) {
        SdkState.setLocales(languages);
    }

    /**
     * msgId is a string resource name resolved through ResUtil; the dialog is created and stored
     * on each call but shown only while the activity is not finishing.
     */
    public void showLoading(String msgId) {
        loadingDialog = LoadingDialog.create(getContext(), getContext()
                .getResources().getString(ResUtil.getStringId(getContext(), msgId)));
        if (getContext() != null && !getContext().isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Reports a role event chosen by the action in roleInfo: "1" logs role creation and signs the
     * level as "0", "2" logs entering the game, "3" returns with no request, and any other value
     * is reported with no event. The reply comes back as type "enter_game".
     */
    public void submitData(final Activity context, RoleInfo roleInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("isshowLoading", "false");
        params.put("msg", "");
        String roleType = roleInfo.getParams("action");
        String serverID = roleInfo.getParams("serviceId");
        String serverName = roleInfo.getParams("serviceName");
        String roleID = roleInfo.getParams("roleId");
        String roleName = roleInfo.getParams("roleName");
        String roleLevel = roleInfo.getParams("level");
        String serviceid = roleInfo.getParams("serviceid");
        // Falls back to the "serviceid" key when "serviceId" is empty or the literal "null"; for
        // example, serviceId "null" with serviceid "12" sends "12".
        if (TextUtils.isEmpty(serverID) || "null".equals(serverID)) {
            serverID = serviceid;
        }
        LogUtil.i("mServerId:" + serverID);

        params.put("serverid", serverID);
        params.put("servername", serverName);
        params.put("roleid", roleID);
        params.put("rolename", roleName);
        params.put("level", roleLevel);
        params.put("action", roleType);
        if ("1".equals(roleType)) {
            AdjustTool.createRole();
            roleLevel = "0";
        } else if ("2".equals(roleType)) {
            AdjustTool.enterGame();
        } else if ("3".equals(roleType)) {
            return;
        }
        // The signed username comes from preferences, empty if none is stored, not from SdkState's
        // user.
        String sign = OrderSigner.getInstance().signEnterGame(PrefsHelper.getInstance(context)
                        .getString(
                                "username", ""), roleName, roleLevel, roleID, serverID,
                serverName);
        String nonce = ScreenUtil.getNonce();
        String url = ApiUrls.baseUrl + "1" + nonce;
        AesRequestClient.getInstance().send(this.tag,
                url,
                sign,
                nonce,
                "enter_game", this);
    }
}
