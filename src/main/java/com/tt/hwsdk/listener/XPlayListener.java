package com.tt.hwsdk.listener;

import com.tt.hwsdk.bean.User;

/**
 * The game's listener for the SDK's results, set with XPlay.setXPlayListener.
 */
public interface XPlayListener {
    void onInitSuccess();

    void onInitFailed(String msg);

    void onLoginSuccess(User user);

    void onLoginFailed();

    void onLoginCancel();

    void onLogoutSucess();

    void onPaySuccess();

    void onPayFailed();

    void onPayCancel();

    void onPayUnKnow();

    void exitGame();
}
