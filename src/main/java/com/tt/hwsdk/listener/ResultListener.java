package com.tt.hwsdk.listener;

/**
 * Receives a request's reply: type is the callback id given to the send call, result the plain
 * reply text, or null when the request failed.
 */
public interface ResultListener {
    void getResult(String type, String result);
}
