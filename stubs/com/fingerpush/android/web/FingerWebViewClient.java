// Stand-in for the FingerPush SDK (com.fingerpush.android), written from its callers in this app
// only. It is not the SDK itself.
package com.fingerpush.android.web;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * The WebViewClient the app's own client extends. It only keeps the context it was made with;
 * page handling is plain WebViewClient behaviour.
 */
public class FingerWebViewClient extends WebViewClient {

    protected final Context context;

    public FingerWebViewClient(Context context) {
        this.context = context;
    }
}
