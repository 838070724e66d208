/*
 * Wires the SDK into the application lifecycle. attachBaseContext installs MultiDex before passing
 * the app to GBGA. onCreate installs LeakCanary outside its analyzer process, initialises GBGA and
 * SdkContext, then clears the user and the stored session_id, new_username and email, so each
 * process start begins logged out.
 */
package com.tt.hwsdk.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDex;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tt.hwsdk.GBGA;
import com.tt.hwsdk.SdkState;
import com.tt.hwsdk.utils.LogUtil;
import com.tt.hwsdk.utils.prefs.PrefsHelper;

public class ChituApplication extends Application {
    public static RefWatcher refWatcher;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        LogUtil.i("application attachBaseContext");
        // MultiDex must be installed before any class from a secondary dex file is loaded,
        // including those GBGA may need next.
        MultiDex.install(this);
        GBGA.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.i("application onConfigurationChanged");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("222application attachBaseContext");
        System.out.println(" ChituApplication oncreate");
        //初始化Refwatcher
        try{
            // Any Throwable from LeakCanary is ignored, so that startup continues.
            if(!LeakCanary.isInAnalyzerProcess(this)) refWatcher = LeakCanary.install(this);
        }catch (Throwable throwable){}

        GBGA.getInstance().onAppCreate(this);
        SdkContext.getInstance().init(this);
        //用户初始化为空
        SdkState.setUser(null);
        //清空缓存的session_id、用户名与邮箱
        PrefsHelper.getInstance(this).put("session_id", "");
        PrefsHelper.getInstance(this).put("new_username", "");
        PrefsHelper.getInstance(this).put("email", "");
    }

}
