/*
 * Callback that WeakHandler passes each main-looper message to.
 */
package com.tt.hwsdk.widget;

import android.os.Message;

public interface MessageListener {
    void handleMessage(Message msg);
}
