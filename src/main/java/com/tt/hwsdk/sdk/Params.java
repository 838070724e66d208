/*
 * Wraps a HashMap of string pairs. The copying constructor ignores a null map, and get returns
 * null for absent keys as well as stored nulls. toString prints one key=value line per entry, in
 * HashMap iteration order.
 */
package com.tt.hwsdk.sdk;

import java.util.HashMap;
import java.util.Map;

public class Params {

    private Map<String, String> params;

    public Params() {
        params = new HashMap<>();
    }

    public Params(Map<String, String> dataMap) {
        this();
        if(null!=dataMap){
            for (String key : dataMap.keySet()) {
                put(key,dataMap.get(key));
            }
        }
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        for (String key : params.keySet()) {
            builder.append(key);
            builder.append("=");
            builder.append(params.get(key));
            builder.append("\n");
        }

        return builder.toString();
    }

    public String get(String key){
        if (params.containsKey(key)){
            return params.get(key);
        }else{
            return null;
        }
    }

}
