/*
 * Turns each SDK request into JSON text with an "action" name and its string arguments. build
 * makes the object from alternating names and values. withSession, used by getcode, bindemail and
 * changepwd, parses that text again and adds the saved uid and session_id from PrefsHelper. The
 * methods keep no state, so the single shared instance can serve any caller.
 */
package com.tt.hwsdk.http;

import com.tt.hwsdk.sdk.SdkContext;
import com.tt.hwsdk.utils.prefs.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds each request's JSON text: the action name and its arguments, plus the logged-in uid and
 * session_id where the request acts on the account. The text is then encrypted with AESUtil.
 */
public class OrderSigner {
    private static final OrderSigner instance = new OrderSigner();

    private OrderSigner() {
    }

    public static OrderSigner getInstance() {
        return instance;
    }

    /**
     * The version check is sent under action "config", e.g. signVersion("1.2") gives
     * {"action":"config","version":"1.2"}.
     */
    public String signVersion(String version) {
        return build("config", "version", version);
    }

    /**
     * The int game id is sent as a string, so 7 becomes "7".
     */
    public String signActive(int gameId) {
        return build("active", "game_id", String.valueOf(gameId));
    }

    public String signEnterGame(String username, String roleName, String level, String roleId,
                                String serverId, String serverName) {
        return build("enter_game", "username", username, "rolename", roleName, "level", level,
                "roleid", roleId, "serverid", serverId, "servername", serverName);
    }

    public String signPay(String username, String amount, String extension, String serverId, String roleName,
                          String roleId, String productName, String googleId, String productId) {
        return build("pay", "username", username, "amount", amount, "extension", extension,
                "serverid", serverId, "rolename", roleName, "roleid", roleId, "product_name", productName,
                "google_id", googleId, "product_id", productId);
    }

    /**
     * Same fields as signPay without google_id, under action "web_pay".
     */
    public String buildOrderParams(String username, String amount, String extension, String serverId,
                                   String roleName, String productName, String roleId, String productId) {
        return build("web_pay", "username", username, "amount", amount, "extension", extension,
                "serverid", serverId, "rolename", roleName, "product_name", productName, "roleid", roleId,
                "product_id", productId);
    }

    /**
     * Carries no uid or session_id, unlike the requests built through withSession.
     */
    public String buildLoginParams(String username, String password) {
        return build("login", "username", username, "password", password);
    }

    public String buildRegParams(String username, String password, String email, String code, String phone,
                                 String invite) {
        return build("reg", "username", username, "password", password, "email", email, "code", code,
                "phone", phone, "invite", invite);
    }

    public String buildGetCodeParams(String email) {
        return withSession(build("getcode", "email", email));
    }

    public String buildBindEmailParams(String email, String code) {
        return withSession(build("bindemail", "email", email, "code", code));
    }

    public String buildChangePwdParams(String oldPwd, String newPwd) {
        return withSession(build("changepwd", "old_password", oldPwd, "new_password", newPwd));
    }

    /**
     * keyValues holds names and values in turn.
     */
    private String build(String action, String... keyValues) {
        // keyValues must have even length: an odd count throws ArrayIndexOutOfBoundsException on
        // the last name. A null value is not stored, because org.json removes a key put with null,
        // so a null email leaves no "email" key.
        try {
            JSONObject json = new JSONObject().put("action", action);
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put(keyValues[i], keyValues[i + 1]);
            }
            return json.toString();
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep the build methods free
            // of throws clauses.
            throw new IllegalArgumentException(e);
        }
    }

    private String withSession(String params) {
        // Needs SdkContext.init to have run, and "" is the default given for each of the two saved
        // values.
        PrefsHelper prefs = PrefsHelper.getInstance(SdkContext.getInstance().getContext());
        try {
            return new JSONObject(params).put("uid", prefs.getString("uid", ""))
                    .put("session_id", prefs.getString("session_id", "")).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
