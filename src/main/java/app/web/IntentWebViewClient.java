/*
 * Decides which URLs a WebView hands off instead of loading. intent: URLs are launched as
 * browsable intents with fallbacks, web or market store links are reopened as market URIs, URLs
 * containing ispmobile go to an outside app with a store fallback, fb profile links are swallowed,
 * and all others load in the WebView. After each page it flushes cookies and copies any jwtToken
 * cookie value into default preferences under the key token. A crashed renderer's WebView is
 * removed and destroyed, and its activity is recreated.
 */
package app.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.fingerpush.android.web.FingerWebViewClient;

import java.net.URISyntaxException;

import app.push2.PrefStore;

public class IntentWebViewClient extends FingerWebViewClient {
    public final String intentScheme = "intent:";
    public final String fallbackUrlKey = "browser_fallback_url";
    public final String marketPrefix = "market://details?id=";

    public IntentWebViewClient(Context context) {
        super(context);
    }

    private boolean handleUrl(WebView view, String url) {
        // Lowercasing makes the scheme check ignore case, so INTENT: matches as well.
        if (url.toLowerCase().startsWith(intentScheme)) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, 0);
                // With the browsable category added and component and selector cleared, the URL
                // can't name an exact component and resolves only to activities that accept
                // browsable intents.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                Context context = view.getContext();
                context.startActivity(intent);
                String pkgName = intent.getPackage();
                // For this one package, a fallback URL, if present, also loads in the WebView
                // after the launch.
                if ("com.facebook.katana".equals(pkgName)) {
                    String fallbackUrl = intent.getStringExtra(fallbackUrlKey);
                    if (fallbackUrl != null) {
                        view.loadUrl(fallbackUrl);
                    }
                }
                return true;
            } catch (ActivityNotFoundException e) {
                // No activity handles the intent: openFallbackUrl tries the fallback URL, then the
                // package's store page.
                return openFallbackUrl(view, intent);
            } catch (URISyntaxException e) {
                // Here intent is still null, so openFallbackUrl returns false and the WebView
                // loads the URL itself.
                return openFallbackUrl(view, intent);
            }
        } else if (url.startsWith("https://play.google.com/store/apps/details?id=")
                || url.startsWith(marketPrefix)) {
            // Both link forms end up as marketPrefix plus the id, so a link with id=abc opens the
            // market details for abc.
            Uri uri = Uri.parse(url);
            String pkq = uri.getQueryParameter("id");
            if (pkq == null || pkq.equals("")) {
                // A missing or empty id swallows the link: the WebView doesn't load it and nothing
                // is launched.
                return true;
            }
            Context context = view.getContext();
            Uri uri2 = Uri.parse(marketPrefix + pkq);
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri2);
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No store app: the link does nothing.
            }
            return true;
        } else if (url.contains("ispmobile")) {
            PackageManager pm = view.getContext().getPackageManager();
            try {
                pm.getPackageInfo("kvp.jjy.MispAndroid320", PackageManager.GET_META_DATA);
            } catch (Exception e) {
                // Not installed
            }
            try {
                // Asks another app to view the URL; if none can, the store page for the fixed
                // package is opened, and if that also fails the link is dropped.
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                Context context = view.getContext();
                context.startActivity(i);
                return true;
            } catch (ActivityNotFoundException e) {
                Uri uri = Uri.parse("market://details?id=kvp.jjy.MispAndroid320");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                Context context = view.getContext();
                try {
                    context.startActivity(i);
                } catch (ActivityNotFoundException e2) {
                    // Neither the payment app nor a store app
                }
                return true;
            }
        } else if (url.toLowerCase().startsWith("fb://profile/")) {
            // Returning true drops these profile links without launching anything.
            return true;
        }
        // false lets the WebView load the URL normally.
        return false;
    }

    /**
     * Tries in order: null intent gives false, a fallback URL loads in the WebView, a package
     * opens its store page, and anything else gives false.
     */
    public boolean openFallbackUrl(WebView webView, Intent intent) {
        if (intent == null) {
            return false;
        }
        String fallbackUrl = intent.getStringExtra(fallbackUrlKey);
        if (fallbackUrl != null) {
            webView.loadUrl(fallbackUrl);
            return true;
        }
        String pkgName = intent.getPackage();
        if (!TextUtils.isEmpty(pkgName)) {
            Context context = webView.getContext();
            Uri uri = Uri.parse(marketPrefix + pkgName);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(i);
            } catch (ActivityNotFoundException e) {
                // No store app: the link does nothing.
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Flushing first writes the cookies to storage before syncJwtCookie reads them.
        CookieManager.getInstance().flush();
        syncJwtCookie(view.getContext());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrl(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        // Logs every requested URL at error level, then handles it like the String overload.
        Log.e("ThisIsLog", request.getUrl().toString());
        return handleUrl(webView, request.getUrl().toString());
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // A WebView whose renderer is gone can't be used again: take it out and destroy it, and
        // let its activity be made anew, which builds a new WebView.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view.destroy();
        if (view.getContext() instanceof Activity) ((Activity) view.getContext()).recreate();
        // Returning true reports the crash as handled, so the app process is not killed.
        return true;
    }

    /**
     * For the cookie string "a=1; jwtToken=xyz", the parts are "a=1" and " jwtToken=xyz"; the
     * second key keeps its leading space but still contains jwtToken, so "xyz" is stored under
     * token.
     */
    private void syncJwtCookie(Context context) {
        if (CookieManager.getInstance() != null &&
                CookieManager.getInstance().getCookie("https://m.shop.example/") != null) {
            String cookieString = CookieManager.getInstance().getCookie("https://m.shop.example/");
            String[] cookieArray = cookieString.split(";");
            if (cookieArray.length != 0) {
                for (String cookie : cookieArray) {
                    String[] tmp = cookie.split("=");
                    String key = tmp[0];
                    // A cookie with no '=' gets an empty value and is skipped; tmp[1] holds only
                    // the text up to any next '='.
                    String value = (tmp.length > 1) ? tmp[1] : "";
                    // If several cookies match, the last one in the string wins.
                    if (key.contains("jwtToken") && value.length() > 0)
                        PrefStore.putDefaultString(context, "token", value);
                }
            }
        }
    }
}
