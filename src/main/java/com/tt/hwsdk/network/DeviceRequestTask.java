/*
 * Executes one request synchronously on the thread that runs it, through the owner's OkHttp
 * client. It posts the outcome to the listener with the caller's callbackId, so one listener can
 * tell replies apart.
 */
package com.tt.hwsdk.network;

import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.listener.ResultListener;
import com.tt.hwsdk.utils.LogUtil;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a DeviceRequestClient request on its own thread and hands the plain reply, or null when the
 * request failed, to the listener on the UI thread.
 */
class DeviceRequestTask implements Runnable {
    private final DeviceRequestClient owner;
    private final Request request;
    private final ResultListener listener;
    private final String callbackId;

    DeviceRequestTask(DeviceRequestClient owner, Request request, ResultListener listener, String callbackId) {
        this.owner = owner;
        this.request = request;
        this.listener = listener;
        this.callbackId = callbackId;
    }

    @Override
    public void run() {
        String result = null;
        // try-with-resources closes the response on every path, freeing its connection.
        try (Response response = owner.client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                // The body is read once into a string; a non-2xx status or an IOException leaves
                // result null.
                result = response.body().string();
                LogUtil.i("网络请求成功，返回结果:" + result);
            } else {
                LogUtil.i("fail1");
            }
        } catch (IOException e) {
            LogUtil.i("fail2");
        }
        // A final copy is needed for the anonymous Runnable; a RuntimeException above would skip
        // the callback entirely.
        final String reply = result;
        GBGA.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.getResult(callbackId, reply);
            }
        });
    }
}
