/*
 * Collects device identifiers and descriptors for request payloads through a lazily created shared
 * instance. getImei returns the value stored under "imei" in preferences. When that is empty, it
 * takes the first non-empty of the Android ID, the Adjust device ID or a random UUID, and saves it
 * so later calls return the same value. getOsVersion and getDeviceModel read Build once and cache
 * the result in fields.
 */
package com.tt.hwsdk.info;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.adjust.AdjustTool;
import com.tt.hwsdk.utils.prefs.PrefsHelper;

import java.util.UUID;

public class DeviceInfo {

    private static DeviceInfo instance;

    public DeviceInfo() {
    }

    /**
     * Reads ANDROID_ID through the context's content resolver. If the first lookup throws or gives
     * null or empty text, a second lookup is tried, and the result can still be null.
     */
    public static String getAndroidId(Context context) {
        String id = null;
        try {
            id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        }
        return id;
    }
    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    //设备型号
    private String deviceModel;

    //系统版本
    private String osVersion;

    public String getOsVersion() {
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    public String getImei() {
        String deviceId = PrefsHelper.getInstance(GBGA.getInstance().getContext()).getString("imei", "");
        if (TextUtils.isEmpty(deviceId)){
            deviceId = DeviceInfo.getInstance().getAndroidIdSafe();
            if (TextUtils.isEmpty(deviceId)){
                deviceId = AdjustTool.getDeviceId();
                if (TextUtils.isEmpty(deviceId)){
                    deviceId = AdjustTool.getDeviceId();
                    if (TextUtils.isEmpty(deviceId)){
                        deviceId = UUID.randomUUID().toString();
                    }
                }
            }
            // Saving here keeps a generated UUID fixed until the preferences are cleared. Without
            // it, a device with no Android ID and no Adjust ID would get a new random value on
            // every call.
            PrefsHelper.getInstance(GBGA.getInstance().getContext()).put("imei", deviceId);
        }

        return deviceId;
    }

    /**
     * Any exception from getAndroidId, including one from obtaining the GBGA context, is printed
     * and turns into a null return.
     */
    public String getAndroidIdSafe() {
        String retStr = null;
        try {
            retStr = getAndroidId(GBGA.getInstance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retStr;
    }

    public String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            // For example, manufacturer A and model B give "A/!/B".
            deviceModel = Build.MANUFACTURER + "/!/" + Build.MODEL;
        }
        return deviceModel;
    }
}
