package com.almeza.qyj;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.almeza.android.ActivityManager;
import com.almeza.channel.ChannelAgent;
import com.almeza.channelsdk.MainAgent;

/**
 * The game's start: it joins the channel agent to this activity, initialises the SDK and asks for
 * the login, as the game does at start.
 */
public class MainActivity extends Activity {
    private static final String TAG = "qyj";
    private MainAgent agent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.setActivity(this);
        agent = new MainAgent();
        agent.setEventListener(new ChannelAgent.EventListener() {
            @Override
            public void onLogin(String loginData) {
                Log.i(TAG, "login: " + loginData);
            }

            @Override
            public void onLogout() {
                Log.i(TAG, "logout");
            }
        });
        agent.onCreate(savedInstanceState);
        agent.initialize();
        agent.login("");
    }

    @Override
    public void onBackPressed() {
        agent.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        agent.onDestroy();
        super.onDestroy();
    }
}
