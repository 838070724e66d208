package com.tt.hwsdk.http.handler;

/**
 * Created by RegBuilder before its requests; the requests themselves go through AesRequestClient.
 */
public class RequestHandler {
}
