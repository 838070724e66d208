package com.tt.hwsdk.network;

public class UrlConfig {
    /**
     * The server address: the system property "hwsdk.base_url" when set, else the given address.
     */
    public static String baseUrl = System.getProperty("hwsdk.base_url", "https://server.example/");

    public static String serverUrl = baseUrl;

}
