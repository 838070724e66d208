/*
 * Holds the server's config reply as Gson reads it: the nested Config carries the three login
 * switch strings.
 */
package com.tt.hwsdk.bean;

/**
 * The "config" reply: the login switches under "config".
 */
public class ConfigBean extends BaseBean {
    private Config config;

    public Config getConfig() {
        return config;
    }

    public static class Config {
        /**
         * Gson matches these fields to JSON keys by name, so renaming one leaves it null after
         * parsing.
         */
        private String login_swift;
        private String fb_login_switch;
        private String gg_login_switch;

        public String getLogin_swift() {
            return login_swift;
        }

        public String getFb_login_switch() {
            return fb_login_switch;
        }

        public String getGg_login_switch() {
            return gg_login_switch;
        }

        @Override
        public String toString() {
            return "Config{login_swift=" + login_swift + ", fb_login_switch=" + fb_login_switch
                    + ", gg_login_switch=" + gg_login_switch + "}";
        }
    }
}
