/*
 * Runs as a started service that opens one WebSocket to the server's pay/result address. It
 * attaches the cookies the default CookieHandler holds for the server, so the socket carries the
 * pay page's session. The first message's "state" decides the outcome, and failures count as not
 * paid. report hands the result to the XPlay listener on the main thread before stopping the
 * service.
 */
package com.tt.hwsdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.tt.hwsdk.XPlay;
import com.tt.hwsdk.network.UrlConfig;
import com.tt.hwsdk.utils.LogUtil;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server, over a WebSocket that carries the pay page's cookies, for the state of the web
 * order, reports it as onPaySuccess or onPayFailed, and stops.
 */
public class PayResultWebSocketService extends Service {
    /**
     * OkHttp calls the listener on its own threads, so results are posted through this main-looper
     * handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static void start(Context context) {
        context.startService(new Intent(context, PayResultWebSocketService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Request.Builder request = new Request.Builder().url(UrlConfig.serverUrl + "pay/result");
        try {
            // Needs a default CookieHandler, such as the one DefaultHttpAdapter installs. With
            // none, getDefault returns null and this throws NullPointerException, which the catch
            // does not cover.
            Map<String, List<String>> cookies = CookieHandler.getDefault()
                    .get(URI.create(UrlConfig.serverUrl), new HashMap<String, List<String>>());
            List<String> cookie = cookies.get("Cookie");
            if (cookie != null && !cookie.isEmpty()) {
                // The stored cookies are joined into one header, e.g. ["a=1", "b=2"] becomes "a=1;
                // b=2".
                request.header("Cookie", TextUtils.join("; ", cookie));
            }
        } catch (IOException e) {
            LogUtil.e("cookies: " + e.getMessage());
        }
        new OkHttpClient().newWebSocket(request.build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                LogUtil.i("pay result: " + text);
                boolean paid = false;
                try {
                    // Only a state of exactly "paid" counts as success; a missing state, any other
                    // value, or text that is not JSON reports failure.
                    paid = "paid".equals(new JSONObject(text).optString("state"));
                } catch (JSONException e) {
                    LogUtil.e("pay result unreadable");
                }
                webSocket.close(1000, null);
                report(paid);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                LogUtil.e("pay result socket: " + t);
                report(false);
            }
        });
        // If the process is killed the service is not restarted, so a pending result is not asked
        // for again.
        return START_NOT_STICKY;
    }

    private void report(final boolean paid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    XPlay.getInstance().getListener().onPaySuccess();
                } else {
                    XPlay.getInstance().getListener().onPayFailed();
                }
                stopSelf();
            }
        });
    }
}
