package com.tt.hwsdk.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The role data that the game reports, by key.
 */
public class RoleInfo {
    private final Map<String, String> params = new HashMap<>();

    public void putParams(String key, String value) {
        params.put(key, value);
    }

    public String getParams(String key) {
        return params.get(key);
    }
}
