package com.tt.hwsdk.network;

public class UrlConfig {
    public static String baseUrl = "https://server.example/";

    public static String serverUrl = baseUrl;

}
