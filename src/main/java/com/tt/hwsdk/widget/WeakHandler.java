package com.tt.hwsdk.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that passes its messages to a listener it holds weakly, so a pending
 * message does not keep the listener alive.
 */
public class WeakHandler extends Handler {
    private final WeakReference<MessageListener> listener;

    public WeakHandler(MessageListener listener) {
        super(Looper.getMainLooper());
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener target = listener.get();
        if (target != null) {
            target.handleMessage(msg);
        }
    }
}
