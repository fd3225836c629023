/*
 * Shows the splash layout for 3000 ms, then finishes with a fade. It starts no other activity, so
 * whatever lies beneath it in the task appears.
 */
package com.sellanor.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.sellanor.mobile.R;

public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.splash);
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    finish();
                }
            }, 3000);

    }

}
