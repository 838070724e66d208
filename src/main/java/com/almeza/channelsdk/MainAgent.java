/*
 * Bridges the game's generic channel layer to the XPlay SDK, with Firebase Analytics events
 * alongside. Each request method (initialize, login, pay, exit and the role reports) hops onto the
 * current Activity's UI thread before calling XPlay, so the SDK always receives the Activity from
 * ActivityManager on that thread. Results come back through the single XPlayListener registered in
 * onCreate, which forwards login and logout outcomes to the inherited trigger methods and finishes
 * the Activity on exit. Pay and role reports take a JSON string from the game, read fixed keys
 * from it, and map them onto SDK parameter objects.
 */
package com.almeza.channelsdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tt.hwsdk.XPlay;
import com.tt.hwsdk.bean.RoleInfo;
import com.tt.hwsdk.bean.User;
import com.tt.hwsdk.listener.XPlayListener;
import com.tt.hwsdk.sdk.ChituPayParams;
import com.almeza.android.ActivityManager;
import com.almeza.channel.ChannelAgent;
import com.almeza.channel.ConfigHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MainAgent extends ChannelAgent {
    /**
     * Gates the logs helper; when false nothing is written to logcat.
     */
    public static Boolean is_debug = true;
    /**
     * Sent as the pay notify URL on every ChituPayParams built in pay.
     */
    public static String payNotifyUrl = "http://pay.example/act/pay_callback.php";

    @Override
    public String getAgentID() {
        return "";
    }

    @Override
    public String getInitUrl() {
        // Both IDs come from ConfigHelper, and getChannelID is also the second field of the
        // pay_extra string built in pay.
        return ConfigHelper.getChannelInitUrl();
    }

    @Override
    public String getChannelID() {
        return ConfigHelper.getChannelID();
    }

    @Override
    public void commonUToS(String orderSession, String orderID, String extra) {

    }

    @Override
    public void extrascallback(String s, String s1) {

    }

    /**
     * Writes at error level under one fixed tag so the agent's trace is easy to filter in logcat.
     */
    public void logs(String msg) {
        if (is_debug){
            Log.e("Ysw",msg);
        }
    }

    @Override
    public void initialize() {
        logs("----MainAgent... initialize");
        // The SDK call is posted to the UI thread, so initialize may be called from any thread and
        // returns before initSDK actually runs.
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XPlay.getInstance().initSDK(ActivityManager.getActivity());
            }
        });
    }

    @Override
    public void login(final String extraInfo) {
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // extraInfo is not passed on; the outcome arrives later in onLoginSuccess,
                // onLoginFailed or onLoginCancel of the listener set in onCreate.
                XPlay.getInstance().login(ActivityManager.getActivity());
            }
        });
    }

    @Override
    public void logout(String extraInfo) {
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                
            }
        });
    }

    @Override
    public void pay(final String userInfo, final String orderID, final String productID, final double amount) {

        // userInfo must be a JSON object string; the keys read below are all required.
        logs("YswPay: " + userInfo);

        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any missing key makes getString throw JSONException, and a non-numeric
                    // RoleLevel makes Integer.valueOf throw NumberFormatException; both land in
                    // the catch at the end, so the SDK pay call is skipped without any callback to
                    // the game.
                    JSONObject info = new JSONObject(userInfo);
                    String ProductName = info.getString("ProductName");
                    String RoleID = info.getString("RoleID");
                    String RoleName = info.getString("RoleName");
                    String RoleLevel = info.getString("RoleLevel");
                    String ZoneID = info.getString("ZoneID");
                    String ZoneName = info.getString("ZoneName");
                    String Ratio = info.getString("Ratio");
                    // Ratio 须为整数，否则放弃本次支付
                    Integer.parseInt(Ratio);

                    String RechargeType = info.getString("RechargeType");
                    String UserID = info.getString("UserID");

                    // The double amount is narrowed to float and then turned into text, e.g. 6.0
                    // gives "6.0" and 0.99 gives "0.99".
                    float Price_float = (float) amount;

                    String Price = Price_float + "";

                    // Pipe-joined summary in the order zone, channel, recharge type, user, amount,
                    // role, e.g. "3|ch1|1|u9|6.0|r42"; amount is the original double, not the
                    // float price.
                    String pay_extra = ZoneID + "|" + getChannelID() + "|" + RechargeType + "|" + UserID + "|" + amount + "|" + RoleID;

                    ChituPayParams chituPayParams = new ChituPayParams();
                    // 设置产品ID：String 商品iD
                    chituPayParams.setProductId(productID);
                    // 设置产品名称：String 商品名称
                    chituPayParams.setProductName(ProductName);
                    // 设置产品描述：String 商品描述，当前和商品名称一样
                    chituPayParams.setProductDesc(ProductName);
                    // 设置商品价格：String
                    chituPayParams.setPrice(Price);
                    // Ratio, buy count and coin count are fixed values here and do not depend on
                    // the Ratio read from the JSON.
                    chituPayParams.setRatio(10);
                    chituPayParams.setBuyNum(1);
                    chituPayParams.setCoinNum(1);
                    // 设置服务器ID：String
                    chituPayParams.setServerId(ZoneID);
                    // 设置服务器名称：String
                    chituPayParams.setServerName(ZoneName);
                    // 设置角色ID：String
                    chituPayParams.setRoleId(RoleID);
                    // 设置角色名称：String
                    chituPayParams.setRoleName(RoleName);
                    // 设置角色级别：Integer
                    chituPayParams.setRoleLevel(Integer.valueOf(RoleLevel));
                    // 设置支付回调地址：String
                    chituPayParams.setPayNotifyUrl(payNotifyUrl);
                    // VIP level is always sent as "0".
                    chituPayParams.setVip("0");
                    chituPayParams.setGoogleID(productID);
                    // The game order ID is sent both as the order ID and as the extension, and
                    // productID serves both as the product ID and as the Google ID.
                    chituPayParams.setOrderID(orderID); //游戏订单号
                    chituPayParams.setExtension(orderID);

                    // Returns right away; pay results arrive through the onPay callbacks of the
                    // listener set in onCreate.
                    XPlay.getInstance().pay(ActivityManager.getActivity(), chituPayParams);

                    // The count shown is always 1, matching setBuyNum above.
                    logs("sdkPay.. count -->>" + 1 +
                            "       orderID -->>" + orderID +
                            "       productID -->>" + productID +
                            "       ProductName -->>" + ProductName +
                            "       amount_float -->>" + Price_float +
                            "       Pay_time  -->>" + System.currentTimeMillis() +

                            "       extra  -->>" + pay_extra +
                            "       RoleID -->>" + RoleID +
                            "       RoleName -->>" + RoleName +
                            "       RoleLevel -->>" + RoleLevel +
                            "       ZoneID -->>" + ZoneID +
                            "       ZoneName -->>" + ZoneName
                    );
                } catch (Exception e) {
                    // Any parse or SDK failure is only printed; the game is not told that the
                    // payment was not started.
                    e.printStackTrace();
                }

            }
        });

    }

    @Override
    public void onExit() {
        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both onExit and onBackPressed go through SDKExit, so the SDK decides whether to
                // quit and signals it through exitGame on the listener.
                logs("-----onExit");
                SDKExit();
            }
        });
    }

    /**
     * 上传数据-用户创建了角色
     * Happens when user created the Role
     *
     * @param roleInfoStr 角色扩展数据（json）
     *                    Extra Data of roles(Json)
     */
    @Override
    public void reportCreateRole(String roleInfoStr) {
        // roleInfoStr must not be null because toString is called on it before anything else; type
        // 0 means role created.
        logs("reportCreateRole : " + roleInfoStr.toString());
        submitExtraData(0, roleInfoStr);
    }

    /**
     * 上传数据-角色登入游戏
     * Happens when role login the game
     *
     * @param roleInfoStr 角色扩展数据（json）
     *                    Extra Data of roles(Json)
     */
    @Override
    public void reportLoginRole(String roleInfoStr) {
        logs("reportLoginRole : " + roleInfoStr.toString());
        // Type 2 means role login; see submitExtraData for how each type is mapped.
        submitExtraData(2, roleInfoStr);
    }

    /**
     * 上传数据-角色登出游戏
     * Happens when role logout the game
     *
     * @param roleInfoStr 角色扩展数据（json）
     *                    Extra Data of roles(Json)
     */
    @Override
    public void reportLogoutRole(String roleInfoStr) {
        // Only logs; no data goes to XPlay or Firebase for a role logout.
        logs("reportLogoutRole : " + roleInfoStr.toString());

    }

    /**
     * 上传数据-角色升级会调用
     * Happens when role upgrading
     *
     * @param roleInfoStr 角色扩展数据（json）
     *                    Extra Data of roles(Json)
     */
    @Override
    public void reportLevelUp(String roleInfoStr) {
        logs("reportLevelUp : " + roleInfoStr.toString());
        // Type 1 means level up.
        submitExtraData(1, roleInfoStr);
    }

    /**
     * @param type     0,创建角色 1,玩家升级，2,登录游戏
     * @param userInfo 角色扩展数据（json）
     */

    private void submitExtraData(final int type, final String userInfo) {
        // Runs on the caller's thread; the parsing and submission below run later on the UI
        // thread.
        logs("type : " + type + " userInfo : " + userInfo);

        ActivityManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject userInfo_obj;
                    userInfo_obj = new JSONObject(userInfo);
                    // Every key read here must be present even if it is only logged, because
                    // getString throws on a missing key and skips the whole submission.
                    String RoleID = userInfo_obj.getString("RoleID");
                    String RoleLevel = userInfo_obj.getString("RoleLevel");
                    String RoleName = userInfo_obj.getString("RoleName");
                    String ZoneID = userInfo_obj.getString("ZoneID");
                    String ZoneName = userInfo_obj.getString("ZoneName");
                    String GuildName = userInfo_obj.getString("GuildName");//角色公会字段

                    // The value is discarded, but the call still makes CreateTime a required key.
                    userInfo_obj.getString("CreateTime");//角色创建时间
                    String Diamond = userInfo_obj.getString("Diamond");

                    // subtype becomes the action sent to XPlay: type 0 gives "1", type 1 gives
                    // "levelup", type 2 gives "2"; any other type leaves it empty but still
                    // submits.
                    String subtype = "";
                    switch (type) {
                        case 0:
                            subtype = "1";
                            Bundle bundle0 = new Bundle();
                            bundle0.putString("RoleID", RoleID);
                            FirebaseAnalytics.getInstance(ActivityManager.getActivity()).logEvent("createrole", bundle0);
                            break;
                        case 1:
                            subtype = "levelup";
                            int level = Integer.parseInt(RoleLevel);
                            // Only these six milestones raise a Firebase event; other levels still
                            // go to XPlay below.
                            if (level == 100 || level ==	140 ||level == 180 || level == 240	|| level == 320 ||	level == 420) {
                                Bundle bundle1 = new Bundle();
                                // The bundle key embeds the level, e.g. level 140 logs event
                                // "levelup" with key "level140" and value "140".
                                bundle1.putString("level" + RoleLevel, RoleLevel);
                                FirebaseAnalytics.getInstance(ActivityManager.getActivity()).logEvent("levelup", bundle1);
                                logs("FirebaseAnalytics " + "level" + RoleLevel);
                            }
                            break;
                        case 2:
                            // Role login and create each log their own Firebase event carrying
                            // only the role ID.
                            subtype = "2";
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("RoleID", RoleID);
                            FirebaseAnalytics.getInstance(ActivityManager.getActivity()).logEvent("roleLogin", bundle2);
                            break;
                        default:
                            break;
                    }
                    logs("submitData .. type = " + type +
                            "       subType -->>" + subtype +
                            "       ZoneName -->>" + ZoneName +
                            "       ZoneID  -->>" + ZoneID +
                            "       RoleID  -->>" + RoleID +
                            "       RoleName  -->>" + RoleName +
                            "       RoleLevel -->>" + RoleLevel +
                            "       setRole_time -->>" + System.currentTimeMillis() +
                            "       Diamond  -->>" + Diamond +
                            "       GuildName -->>" + GuildName
                    );
                    // XPlay receives six fields: action, level, role ID, role name, zone ID and
                    // zone name; GuildName and Diamond only appear in the log above.
                    RoleInfo roleInfo = new RoleInfo();
                    roleInfo.putParams("action", subtype);
                    roleInfo.putParams("level", RoleLevel);
                    roleInfo.putParams("roleId", RoleID);
                    roleInfo.putParams("roleName", RoleName);
                    roleInfo.putParams("serviceId", ZoneID);
                    roleInfo.putParams("serviceName", ZoneName);
                    // Runs after the Firebase event, so a failing XPlay call does not undo the
                    // analytics already sent.
                    XPlay.getInstance().submitData(ActivityManager.getActivity(), roleInfo);
                } catch (Exception e) {
                    // JSON or number errors, such as a non-numeric RoleLevel on a level-up, end
                    // here and nothing is sent to XPlay.
                    e.printStackTrace();
                }
            }

        });

    }


    @Override
    public void onCreate(Bundle bundle) {
        // The listener is registered here, so outcomes of initSDK, login and exitGame reach this
        // agent through it.
        super.onCreate(bundle);
        logs("----MainAgent... OnCreate");
        XPlay.getInstance().setXPlayListener(new XPlayListener() {
            @Override
            public void onInitSuccess() {
                logs("----MainAgent... onInitSuccess");
            }

            @Override
            public void onInitFailed(String s) {
                logs("----MainAgent... onInitFailed");
            }


            @Override
            public void onLoginSuccess(User user) {
                // The token is sent on to the game but left out of the log line.
                try {
                    logs("----MainAgent... onLoginSuccess");
                    String userId = user.getUid(); //userId

                    String userToken = user.getToken();//服务器会话

                    String timestamp = user.getTime();//登录时间戳

                    // Builds a JSON object with keys token, uid and timestamp, e.g.
                    // {"token":"t","uid":"42","timestamp":"1700"}, and hands it to the inherited
                    // triggerLoginEvent.
                    JSONObject loginData = new JSONObject();

                    loginData.put("token", userToken);
                    loginData.put("uid", userId);
                    loginData.put("timestamp", timestamp);

                    logs(" loginData -->> uid=" + userId + " timestamp=" + timestamp);

                    triggerLoginEvent(loginData.toString());

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFailed() {
                // A failed login opens the login screen again at once, so the game only ever sees
                // a success.
                ActivityManager.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XPlay.getInstance().login(ActivityManager.getActivity());
                    }
                });
            }

            @Override
            public void onLoginCancel() {
                logs("onLoginCancel");
                // Cancelling also reopens login, so the player cannot leave the login screen
                // without signing in.
                ActivityManager.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        XPlay.getInstance().login(ActivityManager.getActivity());
                    }
                });
            }

            @Override
            public void onLogoutSucess() {
                // Forwards the SDK's logout to the inherited logout event; the agent's own logout
                // method does not call the SDK.
                triggerLogoutEvent();
            }

            // Pay outcomes are not passed back to the game here.
            @Override
            public void onPaySuccess() {
            }

            @Override
            public void onPayFailed() {
            }

            @Override
            public void onPayCancel() {
            }

            @Override
            public void onPayUnKnow() {
            }

            @Override
            public void exitGame() {
                // Closing the Activity is left to the SDK's exitGame callback rather than done
                // directly in SDKExit.
                ActivityManager.getActivity().finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the SDK release its resources after the base class has run its own teardown.
        XPlay.getInstance().onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * back按键监听
     */
    @Override
    public void onBackPressed() {
        logs("----onBackPressed");
        // The back key does not close the Activity itself; it asks the SDK, which may end in
        // exitGame on the listener.
        SDKExit();
    }

    private void SDKExit() {
        logs("sdkExit");
        // Uses the Activity from ActivityManager, the same one every other SDK call in this class
        // receives.
        XPlay.getInstance().exitGame(ActivityManager.getActivity());
    }
}
