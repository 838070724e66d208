/*
 * Public entry point the game calls; each method forwards to the GBGA singleton. It holds the
 * listener that GBGA uses for init and pay callbacks. exitGame, login, pay and logout show a toast
 * and stop when no listener is set. exitGame, login, pay and submitData move to the UI thread with
 * runOnUiThread, while logout and initSDK run on the caller's thread.
 */
package com.tt.hwsdk;

import android.app.Activity;

import com.tt.hwsdk.bean.RoleInfo;
import com.tt.hwsdk.listener.XPlayListener;
import com.tt.hwsdk.sdk.ChituPayParams;
import com.tt.hwsdk.utils.StringResUtil;
import com.tt.hwsdk.utils.ToastUtil;

public class XPlay {
    private static XPlay instance = new XPlay();
    /**
     * Read by GBGA through getListener for onInitSuccess, onInitFailed and onPayFailed; null until
     * setXPlayListener is called.
     */
    private XPlayListener mListener;

    private XPlay() {
    }

    public static XPlay getInstance() {
        return instance;
    }

    public void exitGame(final Activity context) {
        if (mListener == null) {
            ToastUtil.show(context,
                    StringResUtil.getString(context, "chitu_string_please_set_global_listener"));
            return;
        }
		context.runOnUiThread(new Runnable() {
			public void run() {
				GBGA.getInstance().exitGame(context);
			}
		});
    }

    public XPlayListener getListener() {
        return mListener;
    }

    /**
     * Does not check the listener, yet the config reply calls it, so setXPlayListener must come
     * first.
     */
    public void initSDK(Activity context) {
        GBGA.getInstance().initSDK(context);
    }

    public void login(final Activity context) {
        if (mListener == null) {
            ToastUtil.show(context,
                    StringResUtil.getString(context, "chitu_string_please_set_global_listener"));
            return;
        }
		context.runOnUiThread(new Runnable() {
			public void run() {
				GBGA.getInstance().login(context);
			}
		});
    }

    public void pay(Activity context, final ChituPayParams payParams){

        if(mListener == null){
            ToastUtil.show(context,
                    StringResUtil.getString(context, "chitu_string_please_set_global_listener"));
            return;
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GBGA.getInstance().pay(payParams);
            }
        });
    }

    public void logout(final Activity context) {

        if(mListener == null){
            ToastUtil.show(context,
                    StringResUtil.getString(context, "chitu_string_please_set_global_listener"));
            return;
        }

        GBGA.getInstance().logout(context);
    }

    public void onDestroy() {
        GBGA.getInstance().onDestroy();
    }

    public void setLocaleLanguage(String[] languages) {
        GBGA.getInstance().setLocaleLanguage(languages);
    }

    public void setXPlayListener(XPlayListener paramXPlayListener) {
        this.mListener = paramXPlayListener;
    }

    /**
     * Unlike login, pay, logout and exitGame, this runs without a listener check.
     */
    public void submitData(final Activity context, final RoleInfo roleInfo) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                GBGA.getInstance().submitData(context, roleInfo);
            }
        });
    }
}
