/*
 * Carries the logged-in user's uid, name, token and time to the game through
 * XPlayListener.onLoginSuccess; the first four have setters, while guest_info is only read here.
 */
package com.tt.hwsdk.bean;

/**
 * The logged-in user handed to the game; guest_info is set only for a guest account.
 */
public class User {
    private String uid;
    private String username;
    private String token;
    private String time;
    /**
     * Unlike the other fields it has no setter; only its getter is shown.
     */
    private String guest_info;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getGuest_info() {
        return guest_info;
    }
}
