package com.tt.hwsdk.view.pay;

import android.app.Activity;
import android.os.Bundle;

/**
 * The pay screen: PayFragment's web page with a PayPresenterImpl, for the extra "params". The page
 * closes this screen, not the game's.
 */
public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayFragment fragment = PayFragment.newInstance(getIntent().getParcelableExtra("params"));
        new PayPresenterImpl(fragment);
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
