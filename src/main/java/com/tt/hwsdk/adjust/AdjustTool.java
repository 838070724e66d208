package com.tt.hwsdk.adjust;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.sdk.Params;

/**
 * Starts the Adjust SDK with the app token of xplay_adjust_config.properties and tracks that
 * file's event tokens.
 */
public class AdjustTool {
    private static Params params = new Params();

    public static void init(Application application) {
        params = GBGA.getInstance().getSDKParams(application);
        Adjust.onCreate(params.get("adjust_app_token"), params.get("adjust_environment"));
    }

    public static void activate() {
        track("adjust_event_activate");
    }

    public static void reg() {
        track("adjust_event_reg");
    }

    public static void createRole() {
        track("adjust_event_create_role");
    }

    public static void enterGame() {
        track("adjust_event_enter_game");
    }

    /**
     * The Adjust SDK's device id, or "" while it has none.
     */
    public static String getDeviceId() {
        String adid = Adjust.getAdid();
        return adid == null ? "" : adid;
    }

    private static void track(String key) {
        String token = params.get(key);
        if (token != null) {
            Adjust.trackEvent(token);
        }
    }
}
