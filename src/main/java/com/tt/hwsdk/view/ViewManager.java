/*
 * Single entry point for the SDK's screens, holding one float window reference that login sets and
 * that logout or exit clears. The login and exit dialogs use the activity passed in. The other
 * dialogs and the pay screen use the activity returned by GBGA's getContext.
 */
package com.tt.hwsdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.SdkState;
import com.tt.hwsdk.XPlay;
import com.tt.hwsdk.sdk.ChituPayParams;
import com.tt.hwsdk.utils.prefs.PrefsHelper;
import com.tt.hwsdk.view.floating.FloatWindow;
import com.tt.hwsdk.view.pay.PayActivity;
import com.tt.hwsdk.widget.dialog.SdkDialogs;

/**
 * Opens the SDK's screens: the login, the float window and its dialogs, the exit dialog and the pay
 * screen.
 */
public class ViewManager {
    private static final ViewManager instance = new ViewManager();
    private FloatWindow floatWindow;

    private ViewManager() {
    }

    public static ViewManager getInstance() {
        return instance;
    }

    /**
     * The registration dialog, which logs in by itself once the account is made. The back key
     * cancels it and tells the listener.
     */
    public void showLogin(Activity activity) {
        // Both listeners given to the builder only dismiss the dialog; only the cancel listener
        // below reports onLoginCancel.
        DialogInterface.OnClickListener close = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
        Dialog dialog = new SdkDialogs.RegBuilder(activity).setListeners(close, close).createDialog();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                XPlay.getInstance().getListener().onLoginCancel();
            }
        });
        dialog.show();
    }

    public void onLogin() {
        // The window is kept so that logout and exit can remove it later.
        floatWindow = FloatWindow.getInstance(GBGA.getInstance().getContext());
        floatWindow.show();
    }

    public void showBindEmail() {
        new SdkDialogs.BindEmailBuilder(GBGA.getInstance().getContext()).createDialog().show();
    }

    public void showChangePassword() {
        new SdkDialogs.ChangePwdBuilder(GBGA.getInstance().getContext()).createDialog().show();
    }

    public void logout() {
        SdkState.setUser(null);
        // The session id is blanked to an empty string rather than removed, which the logout and
        // exit tests read back as "".
        PrefsHelper.getInstance(GBGA.getInstance().getContext()).put("session_id", "");
        removeFloatWindow();
        XPlay.getInstance().getListener().onLogoutSucess();
    }

    public void exitGame(Activity activity) {
        new SdkDialogs.ExitDialogBuilder(activity).createDialog().show();
    }

    public void onExit() {
        removeFloatWindow();
    }

    public void showPay(ChituPayParams params) {
        Activity activity = GBGA.getInstance().getContext();
        // The pay params travel as the intent extra "params", which PayActivity reads back.
        activity.startActivity(new Intent(activity, PayActivity.class).putExtra("params", params));
    }

    private void removeFloatWindow() {
        // The null check lets logout and exit run when no float window was shown or it was already
        // removed.
        if (floatWindow != null) {
            floatWindow.removeView();
            floatWindow = null;
        }
    }
}
