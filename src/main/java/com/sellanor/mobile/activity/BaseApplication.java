/*
 * Runs once when the process starts, before any activity or service. It creates the shared
 * PrefStore, initialises the Elretia SDK, then sets the FingerPush key and secret.
 */
package com.sellanor.mobile.activity;

import elretia.api.Elretia;

import android.app.Application;

import com.fingerpush.android.FingerPushManager;
import com.sellanor.mobile.R;

import app.push2.PrefStore;

public class BaseApplication extends Application
{
    private String initPrefKey = "pref_init";

    /**
     * Static and set only in onCreate, so code that runs before Application.onCreate sees null
     * here.
     */
    public static PrefStore prefs;

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = new PrefStore(getApplicationContext());
        // 클라이언트 SDK 초기화
        Elretia.initialize(this, "YOUR_ELRETIA_APP_KEY");

        // An unset pref_init reads as true, so a fresh install uses the literal keys. Only a
        // stored false switches to the string resources.
        if (prefs.getBoolean(initPrefKey, true))
        {
            FingerPushManager.setAppKey("YOUR_FINGERPUSH_APP_KEY");
            FingerPushManager.setAppSecret("YOUR_FINGERPUSH_APP_SECRET");
        }
        else
        {
            FingerPushManager.setAppKey(getString(R.string.finger_push_app_key));
            FingerPushManager.setAppSecret(getString(R.string.finger_push_app_secret));
        }

    }

}
