package com.sellanor.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import app.push2.FingerPushHelper;
import app.web.IntentWebViewClient;

/**
 * The launcher screen: the shop in a WebView. It opens the "weblink" extra (set by IntentService
 * for a FingerPush notification) or else the shop home, and reports the opening of a FingerPush
 * notification.
 */
public class MainActivity extends Activity
{
    /** The shop home; IntentWebViewClient syncs its cookies from this URL. */
    public static final String HOME_URL = "https://m.shop.example/";

    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new IntentWebViewClient(this));
        setContentView(webView);

        // On a re-creation (rotation, process restore) the WebView state is restored instead, and
        // neither the splash, the registration nor the open report is repeated.
        if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
            return;
        }

        String weblink = getIntent().getStringExtra("weblink");
        webView.loadUrl(TextUtils.isEmpty(weblink) ? HOME_URL : weblink);

        if (savedInstanceState == null) {
            startActivity(new Intent(this, Splash.class));
            // The helper's listener logs the answer.
            FingerPushHelper.registerDevice(this);
            reportPushOpen(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);

        String weblink = intent.getStringExtra("weblink");
        if (!TextUtils.isEmpty(weblink)) {
            webView.loadUrl(weblink);
        }
        reportPushOpen(intent);
    }

    /** Reports the open when the intent comes from a FingerPush notification. */
    private void reportPushOpen(Intent intent)
    {
        String msgTag = intent.getStringExtra("msgTag");
        if (!TextUtils.isEmpty(msgTag) && intent.hasExtra("mode") && intent.hasExtra("lCode")) {
            FingerPushHelper.checkPushStatus(this, msgTag, intent.getStringExtra("mode"), intent.getStringExtra("lCode"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed()
    {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy()
    {
        webView.destroy();
        super.onDestroy();
    }
}
