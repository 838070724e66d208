/*
 * Builds, without showing, a loading dialog whose text is the given message.
 */
package com.tt.hwsdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog {

    public static Dialog create(Context context, String message) {
        return new SdkDialogs.LoadingBuilder(context).setMessage(message).createDialog();
    }
}
