/*
 * Defines the contract between the game and one channel SDK. A subclass implements the account,
 * payment and role-report calls. The game forwards its activity's lifecycle callbacks into the
 * overridable hooks. The subclass turns the SDK's account results into triggerLoginEvent and
 * triggerLogoutEvent, which reach the game's registered EventListener. In MainActivity the order
 * is setEventListener, onCreate, initialize, then login, so the listener is in place before any
 * login result can arrive.
 */
package com.almeza.channel;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game's side of a channel SDK: the game calls these methods, passes the activity's callbacks
 * on, and hears of the login and the logout through its EventListener.
 */
public abstract class ChannelAgent {

    /**
     * The game's handler of the channel's account events.
     */
    public interface EventListener {
        /**
         * @param loginData the login as JSON (token, uid, timestamp)
         */
        void onLogin(String loginData);

        void onLogout();
    }

    /**
     * Null until setEventListener runs; a later call replaces it, and only one listener is held at
     * a time.
     */
    private EventListener eventListener;

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * A login reported while no listener is set is dropped, not kept for a listener set later.
     */
    protected void triggerLoginEvent(String loginData) {
        if (eventListener != null) {
            eventListener.onLogin(loginData);
        }
    }

    protected void triggerLogoutEvent() {
        if (eventListener != null) {
            eventListener.onLogout();
        }
    }

    public abstract String getAgentID();

    public abstract String getInitUrl();

    public abstract String getChannelID();

    public abstract void commonUToS(String orderSession, String orderID, String extra);

    public abstract void extrascallback(String s, String s1);

    public abstract void initialize();

    public abstract void login(String extraInfo);

    public abstract void logout(String extraInfo);

    public abstract void pay(String userInfo, String orderID, String productID, double amount);

    public abstract void onExit();

    public abstract void reportCreateRole(String roleInfoStr);

    public abstract void reportLoginRole(String roleInfoStr);

    public abstract void reportLogoutRole(String roleInfoStr);

    public abstract void reportLevelUp(String roleInfoStr);

    /**
     * The lifecycle hooks do nothing by default. A subclass overrides those its SDK needs, and
     * each takes effect only if the activity forwards that callback.
     */
    public void onCreate(Bundle bundle) {
    }

    public void onDestroy() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }
}
