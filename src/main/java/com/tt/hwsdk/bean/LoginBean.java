/*
 * Holds the login reply as Gson reads it: the session id and timestamp at the top level, and the
 * user object nested under "user".
 */
package com.tt.hwsdk.bean;

/**
 * The "login" reply: the session and the logged-in user.
 */
public class LoginBean extends BaseBean {
    private String timestamp;
    private String session_id;
    /**
     * Null when the reply carries no "user" object; the field names must match the JSON keys for
     * Gson to fill them.
     */
    private UserBean user;

    public String getTimestamp() {
        return timestamp;
    }

    public String getSession_id() {
        return session_id;
    }

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private String uid;
        private String username;
        private String token;
        private String email;

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getToken() {
            return token;
        }

        public String getEmail() {
            return email;
        }
    }
}
