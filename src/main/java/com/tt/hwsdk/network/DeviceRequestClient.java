/*
 * Posts a form that combines a caller's data string with device, app and SDK fields plus any extra
 * parameters, then hands the request to a DeviceRequestTask on a new thread. The fixed fields come
 * from DeviceInfo, AdjustTool, AppInfo, GBGA metadata and SdkState, and several are sent as empty
 * strings. If building the request throws, the listener is called at once with null on the calling
 * thread.
 */
package com.tt.hwsdk.network;

import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.SdkState;
import com.tt.hwsdk.adjust.AdjustTool;
import com.tt.hwsdk.info.AppInfo;
import com.tt.hwsdk.info.DeviceInfo;
import com.tt.hwsdk.listener.ResultListener;
import com.tt.hwsdk.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DeviceRequestClient {

    /**
     * Replaced with a new client on every post.
     */
    public OkHttpClient client;

    private DeviceRequestClient() {
    }

    private static DeviceRequestClient instance = new DeviceRequestClient();

    public static DeviceRequestClient getInstance() {
        return instance;
    }


    public void post(final String tag, Map<String, Object> params, final String url, String data, final String callbackId, final ResultListener listener) {
        try {
            //创建OkHttpClient对象
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();

            // getImei may write to preferences on its first call. A null value passed to add, such
            // as a null Android ID, throws, and the catch below turns that into a null result.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("data", data)
                    .add("adjust_deviceid", AdjustTool.getDeviceId())
                    .add("platform", "3")
                    .add("channel","")
                    .add("sub_channel","")
                    .add("device_imei", DeviceInfo.getInstance().getImei())
                    .add("device_androidid", DeviceInfo.getInstance().getAndroidIdSafe())
                    .add("device_oaid", "")
                    .add("device_vaid","")
                    .add("device_aaid", "")
                    .add("device_isp", "")
                    .add("device_model", DeviceInfo.getInstance().getDeviceModel())
                    .add("device_os", DeviceInfo.getInstance().getOsVersion())
                    .add("sdk_ver", "1.0.9")
                    .add("app_pack", AppInfo.getInstance().getPackageName())
                    .add("json", "1")
                    .add("game_id", "" + GBGA.getInstance().getMetaData().getInt("game_id"))
                    .add("language", SdkState.getLocale());

            // Extra parameters are appended after the fixed fields, and null values are skipped.
            // Others are converted with string concatenation, so 5 becomes "5". A key that matches
            // a fixed field becomes a second field of that name rather than replacing it.
            for (String k : params.keySet()) {
                if (params.get(k) != null) {
                    builder.add(k, "" + params.get(k));
                }
            }

            FormBody body = builder.build();

            LogUtil.i("body：" + body.toString());
            LogUtil.i("url：" + url);

            final Request request = new Request.Builder()
                    .tag(tag)
                    .url(url)
                    .post(body)
                    .build();

            new Thread(new DeviceRequestTask(this, request, listener, callbackId)).start();

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.i("fail3");
            // Runs synchronously on the caller's thread, unlike the success path.
            listener.getResult(callbackId, null);
        }


    }

}
