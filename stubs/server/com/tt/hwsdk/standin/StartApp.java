/*
 * The start under Robolectric, the app's host here: it points the SDK at the stand-in server,
 * creates ChituApplication and starts the launcher activity, as a device would, and prints the
 * log until the SDK has initialised and the registration dialog is open. Run it with the README's
 * start command; it is not one of the tests.
 */
package com.tt.hwsdk.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.almeza.qyj.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        System.setProperty("hwsdk.base_url", StandInServer.get().url());
        Robolectric.buildActivity(MainActivity.class).setup();
        long end = System.currentTimeMillis() + 10000;
        while (!initialised() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("SDK initialised: " + initialised());
        System.out.println("registration dialog open: " + (dialog != null && dialog.isShowing()));
    }

    private static boolean initialised() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ysw")) {
            if (item.msg.contains("onInitSuccess")) {
                return true;
            }
        }
        return false;
    }
}
