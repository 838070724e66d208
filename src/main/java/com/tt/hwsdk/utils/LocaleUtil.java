package com.tt.hwsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tt.hwsdk.account.GuestAccount;
import com.tt.hwsdk.utils.prefs.PrefsHelper;

import java.util.Locale;

public class LocaleUtil {

    public static Locale getCurrentLocale() {
        return Locale.getDefault();
    }

    /**
     * Keeps the account of the last login, so that a later password change can update it.
     */
    public static void saveAccount(Context context, String sessionId, String password) {
        PrefsHelper.getInstance(context).put("account_session_id", sessionId);
        PrefsHelper.getInstance(context).put("account_password", password);
    }

    /**
     * The saved account, or null when none is saved.
     */
    public static GuestAccount getAccount(Context context) {
        String sessionId = PrefsHelper.getInstance(context).getString("account_session_id", "");
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        return new GuestAccount(sessionId,
                PrefsHelper.getInstance(context).getString("account_password", ""));
    }
}
