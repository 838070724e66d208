/*
 * Stand-in for the game's sign-in and billing server, which is not rebuilt here: an HTTP server on
 * loopback (OkHttp's MockWebServer) that speaks the SDK's protocol and keeps its state in memory.
 * POST /1<key> takes the form field "data" = AESUtil(JSON, key) and answers
 * [AESUtil(reply, key2), key2]; POST /sdk/yapsw answers the web-pay switch; POST /pay/1<key> is the
 * web pay page; the pay callbacks mark an order delivered; /pay/result is the WebSocket that answers
 * an order's state, unpaid unless a test marks it paid.
 */
package com.tt.hwsdk.standin;

import com.chitu350.mobile.utils.AESUtil;
import com.tt.hwsdk.utils.ScreenUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer extends Dispatcher {
    private static StandInServer instance;

    private final MockWebServer server = new MockWebServer();
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    /** Orders by id; an id in delivered or paid is in that state. */
    private final Set<String> orders = new HashSet<>();
    private final Set<String> delivered = new HashSet<>();
    private final Set<String> paid = new HashSet<>();
    private final Set<String> refused = new HashSet<>();
    private final List<JSONObject> received = new ArrayList<>();
    private int nextUid = 10001;
    private int nextOrder = 1;
    private int configFailures;
    private boolean webPay;

    private static class Account {
        String uid;
        String password;
        String token;
        String email = "";
        String sessionId;
    }

    /** The one server of this process, started on loopback at the first call. */
    public static synchronized StandInServer get() throws IOException {
        if (instance == null) {
            instance = new StandInServer();
            instance.server.setDispatcher(instance);
            instance.server.start(InetAddress.getByName("127.0.0.1"), 0);
        }
        return instance;
    }

    /** The server's address on loopback, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public synchronized void setWebPay(boolean on) {
        webPay = on;
    }

    /** The next count config requests fail (HTTP 503). */
    public synchronized void failConfig(int count) {
        configFailures = count;
    }

    /** The next request with this action is refused: status 1 and nothing else. */
    public synchronized void refuse(String action) {
        refused.add(action);
    }

    public synchronized void markPaid(String orderId) {
        paid.add(orderId);
    }

    public synchronized boolean isDelivered(String orderId) {
        return delivered.contains(orderId);
    }

    /** The last code mailed to this address. */
    public synchronized String mailbox(String email) {
        return codes.get(email);
    }

    /** The requests received so far with this action ("payType" for the pay-type form), oldest first. */
    public synchronized List<JSONObject> received(String action) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject request : received) {
            if (action.equals(request.optString("action"))) {
                list.add(request);
            }
        }
        return list;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        try {
            if (path.equals("/pay/result")) {
                return payResult(request.getHeader("Cookie"));
            } else if (path.startsWith("/pay/1")) {
                return payPage(request.getBody().readUtf8(), path.substring("/pay/1".length()));
            } else if (path.equals("/sdk/yapsw")) {
                JSONObject form = form(request.getBody().readUtf8()).put("action", "payType");
                received.add(form);
                return json(new JSONObject().put("bool", webPay));
            } else if (path.contains("pay_callback")) {
                return payCallback(form(request.getBody().readUtf8()));
            } else if (path.startsWith("/1")) {
                String key = path.substring(2);
                String data = form(request.getBody().readUtf8()).optString("data");
                String plain = AESUtil.decrypt(data, key);
                if (plain == null) {
                    return new MockResponse().setResponseCode(400);
                }
                JSONObject params = new JSONObject(plain);
                received.add(params);
                log("request " + params);
                if ("config".equals(params.optString("action")) && configFailures > 0) {
                    configFailures--;
                    return new MockResponse().setResponseCode(503);
                }
                String key2 = ScreenUtil.getNonce();
                String reply = answer(params).toString();
                log("reply " + reply);
                return new MockResponse().setBody(new JSONArray().put(AESUtil.encrypt(reply, key2)).put(key2).toString());
            }
        } catch (JSONException | RuntimeException e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
        }
        return new MockResponse().setResponseCode(404);
    }

    private JSONObject answer(JSONObject params) throws JSONException {
        String action = params.optString("action");
        if (refused.remove(action)) {
            return status(1, "Refused");
        }
        switch (action) {
            case "config":
                return status(0, "ok").put("config", new JSONObject().put("login_swift", "1")
                        .put("fb_login_switch", "0").put("gg_login_switch", "0"));
            case "active":
            case "enter_game":
                return status(0, "ok");
            case "reg": {
                String username = params.optString("username");
                if (username.isEmpty() || accounts.containsKey(username)) {
                    return status(1, "The username is taken");
                }
                Account account = new Account();
                account.uid = String.valueOf(nextUid++);
                account.password = params.optString("password");
                accounts.put(username, account);
                return status(0, "Registered");
            }
            case "login": {
                String username = params.optString("username");
                Account account = accounts.get(username);
                if (account == null || !account.password.equals(params.optString("password"))) {
                    return status(1, "Wrong username or password");
                }
                account.token = UUID.randomUUID().toString();
                account.sessionId = UUID.randomUUID().toString();
                return status(0, "ok").put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("session_id", account.sessionId)
                        .put("user", new JSONObject().put("uid", account.uid).put("username", username)
                                .put("token", account.token).put("email", account.email));
            }
            case "getcode": {
                if (session(params) == null) {
                    return status(2, "Please log in again");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(params.optString("email"), code);
                log("mail to " + params.optString("email") + ": code " + code);
                return status(0, "The code is sent");
            }
            case "bindemail": {
                Account account = session(params);
                if (account == null) {
                    return status(2, "Please log in again");
                }
                String email = params.optString("email");
                if (!params.optString("code").equals(codes.get(email))) {
                    return status(1, "Wrong code");
                }
                codes.remove(email);
                account.email = email;
                return status(0, "The e-mail is bound");
            }
            case "changepwd": {
                Account account = session(params);
                if (account == null) {
                    return status(2, "Please log in again");
                }
                // a guest has no password to check
                if (account.password != null && !account.password.equals(params.optString("old_password"))) {
                    return status(1, "Wrong old password");
                }
                account.password = params.optString("new_password");
                return status(0, "The password is changed");
            }
            case "pay": {
                if (!(Double.parseDouble(params.optString("amount", "0")) > 0)) {
                    return status(1, "Invalid amount");
                }
                String orderId = newOrder();
                return status(0, "ok").put("order_id", orderId);
            }
            default:
                return status(1, "Unknown action " + action);
        }
    }

    private Account session(JSONObject params) {
        for (Account account : accounts.values()) {
            if (account.uid.equals(params.optString("uid")) && account.sessionId != null
                    && account.sessionId.equals(params.optString("session_id"))) {
                return account;
            }
        }
        return null;
    }

    private String newOrder() {
        String orderId = "O" + nextOrder++;
        orders.add(orderId);
        return orderId;
    }

    /** The web pay page of the order that the SDK posted, encrypted with the page's key. */
    private MockResponse payPage(String body, String key) throws JSONException {
        String plain = AESUtil.decrypt(body, key);
        if (plain == null) {
            return new MockResponse().setResponseCode(400);
        }
        JSONObject order = new JSONObject(plain);
        received.add(order);
        String orderId = newOrder();
        JSONObject val = new JSONObject().put("order_id", orderId).put("product_id", order.optString("product_id"))
                .put("amount", order.optString("amount")).put("callback", url() + "web/pay_callback");
        String googlePay = new JSONObject().put("val", val.toString()).toString();
        String page = "<html><body><h1>Order " + orderId + "</h1>"
                + "<p>" + order.optString("product_name") + " for " + order.optString("rolename")
                + ": " + order.optString("amount") + "</p>"
                + "<button onclick='swl350.googlePay(JSON.stringify(" + googlePay + "))'>Google Play</button>"
                + "<button onclick='swl350.close_pay(\"\")'>Close</button></body></html>";
        return new MockResponse().addHeader("Content-Type", "text/html; charset=utf-8")
                .addHeader("Set-Cookie", "order_id=" + orderId + "; Path=/").setBody(page);
    }

    private MockResponse payCallback(JSONObject form) throws JSONException {
        received.add(form.put("action", "pay_callback"));
        String orderId = form.optString("order_id");
        if (!orders.contains(orderId) || delivered.contains(orderId)) {
            return json(status(1, "Unknown or delivered order " + orderId));
        }
        delivered.add(orderId);
        paid.add(orderId);
        return json(status(0, "Delivered"));
    }

    private MockResponse payResult(String cookie) {
        String orderId = "";
        for (String part : String.valueOf(cookie).split(";")) {
            if (part.trim().startsWith("order_id=")) {
                orderId = part.trim().substring("order_id=".length());
            }
        }
        final String state;
        try {
            state = new JSONObject().put("order_id", orderId).put("state", paid.contains(orderId) ? "paid" : "unpaid")
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                webSocket.send(state);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }
        });
    }

    private static JSONObject status(int status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().addHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static JSONObject form(String body) throws JSONException {
        JSONObject form = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void log(String msg) {
        System.out.println("[stand-in server] " + msg);
    }
}
