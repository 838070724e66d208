package com.tt.hwsdk.account;

/**
 * The account saved on the device after a login: its session id and the password beside it.
 */
public class GuestAccount {
    private final String sessionId;
    private final String password;

    public GuestAccount(String sessionId, String password) {
        this.sessionId = sessionId;
        this.password = password;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getPassword() {
        return password;
    }
}
