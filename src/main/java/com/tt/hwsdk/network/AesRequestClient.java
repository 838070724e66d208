/*
 * Sends an AES-encrypted form POST and hands the decrypted reply to a ResultListener on the UI
 * thread. send encrypts the payload with the caller's key, posts it as the single form field
 * "data", and starts a RequestTask on a new thread that uses the client just stored in the shared
 * field. RequestTask expects a JSON array whose element 0 is encrypted data and element 1 the key
 * for it. A body that is not such an array is passed through as-is, while an HTTP error status or
 * an IOException yields null. Every outcome goes through runOnUiThread with the callbackId given
 * to send.
 */
package com.tt.hwsdk.network;

import android.os.Handler;
import android.os.Message;

import com.chitu350.mobile.utils.AESUtil;
import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.listener.ResultListener;
import com.tt.hwsdk.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class AesRequestClient {

    /**
     * Replaced on each send; RequestTask reads it through its owner only when its run starts.
     */
    public OkHttpClient client;
    public ResultListener listener;
    private String callbackId;

    private AesRequestClient() {
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (listener != null) {
                            listener.getResult(callbackId, null);
                        } else {
                            LogUtil.i("空2");
                        }
                        break;
                    case 1:
                        String data = (String) msg.obj;
                        if (listener != null) {
                            LogUtil.i("success1");
                            listener.getResult(callbackId, data);
                        } else {
                            LogUtil.i("空1");
                        }
                        break;
                }
            }
        };
    }

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static AesRequestClient instance = new AesRequestClient();

    public static AesRequestClient getInstance() {
        return instance;
    }

    public void send(final String tag, final String url, final String data, String key, final String callbackId, final ResultListener listener) {
        // These shared fields are overwritten on every call, but the callbacks use the copies held
        // by RequestTask, so overlapping sends each report to their own listener and callbackId.
        this.listener = listener;
        this.callbackId = callbackId;

        try {
            // The connect timeout is 10 seconds and the read timeout 20 seconds.
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();

            LogUtil.i(data);

            String requestDataAes;
            // An exception here, or anywhere before the thread starts, is caught below and only
            // logged, without invoking the listener.
            requestDataAes = AESUtil.encrypt(data, key);
            LogUtil.i("requestDataAes:" + requestDataAes);

            FormBody body = new FormBody.Builder()
                    .add("data", requestDataAes)
                    .build();
            LogUtil.i("body：" + body.toString());
            LogUtil.i("url：" + url);
            final Request request = new Request.Builder()
                    .tag(tag)
                    .url(url)
                    .post(body)
                    .build();
            // The blocking execute in RequestTask must run off the main thread, since Android
            // rejects network calls made there.
            new Thread(new RequestTask(this, request, listener, callbackId)).start();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("fail3");
        }
    }

    /**
     * Holds its own request, listener and callbackId, so the results from one send never go to
     * another call's listener.
     */
    class RequestTask implements Runnable {
        final AesRequestClient owner;
        final Request request;
        final ResultListener listener;
        final String callbackId;

        RequestTask(AesRequestClient owner, Request request, ResultListener listener, String callbackId) {
            this.owner = owner;
            this.request = request;
            this.listener = listener;
            this.callbackId = callbackId;
        }

        public void run() {
            try {
                Response response = owner.client.newCall(request).execute();
                // The body is read once, before the status check, so that the same text can feed
                // both the JSON decode and the raw fallback.
                final String result = response.body().string();
                if (response.isSuccessful()) {
                    LogUtil.i("网络请求成功，返回结果data:" + result);
                    try {
                        // This expects a form like ["encrypted data", "key"]. A parse failure or a
                        // missing element throws JSONException, and the raw body is delivered
                        // instead.
                        JSONArray jsonArray = new JSONArray(result);
                        String returnDataAes = jsonArray.getString(0);
                        String returnKeyAes = jsonArray.getString(1);
                        final String decrypted = AESUtil.decrypt(returnDataAes, returnKeyAes);

                        // Posting through runOnUiThread of the GBGA context makes the listener run
                        // on the main thread.
                        GBGA.getInstance().getContext().runOnUiThread(new SuccessCallback(this, decrypted));
                    } catch (JSONException e) {
                        GBGA.getInstance().getContext().runOnUiThread(new RawResponseCallback(this, result));
                    }
                } else {
                    // A non-success HTTP status delivers null, just as a network failure does, so
                    // the listener cannot tell these two cases apart.
                    LogUtil.i("fail1");
                    GBGA.getInstance().getContext().runOnUiThread(new ResponseFailedCallback(this));
                }
            } catch (IOException e) {
                LogUtil.i("fail2");
                e.printStackTrace();
                GBGA.getInstance().getContext().runOnUiThread(new NetworkFailedCallback(this));
            }
        }

        /**
         * The listener is called without a null check, so a null listener throws on the UI thread.
         */
        class SuccessCallback implements Runnable {
            final RequestTask task;
            final String result;
            SuccessCallback(RequestTask task, String result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void run() {
                task.listener.getResult(task.callbackId, result);
            }
        }

        /**
         * The body is delivered undecrypted, so a listener may receive either decrypted text or
         * raw server text.
         */
        class RawResponseCallback implements Runnable {
            final RequestTask task;
            final String result;
            RawResponseCallback(RequestTask task, String result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void run() {
                task.listener.getResult(task.callbackId, result);
            }
        }

        class NetworkFailedCallback implements Runnable {
            final RequestTask task;
            NetworkFailedCallback(RequestTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.listener.getResult(task.callbackId, null);
            }
        }

        class ResponseFailedCallback implements Runnable {
            final RequestTask task;
            ResponseFailedCallback(RequestTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                task.listener.getResult(task.callbackId, null);
            }
        }
    }
}
