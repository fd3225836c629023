/*
 * Sends fake requests through the WebViewClient that MainActivity installs and checks two things:
 * whether the client consumes each URL (true) or leaves it to the WebView (false), and which
 * activity, if any, it starts. installApp registers activities with VIEW intent filters in the
 * shadow package manager, so a scheme or store link resolves only for packages a test installed.
 * With checkActivities on, starting an intent that nothing resolves throws instead of being
 * recorded, so the client must check that a handler exists before launching.
 */
package app.web

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.push2.PrefStore
import com.sellanor.mobile.activity.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IntentWebViewClientTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new test instance for each test, so every test gets a freshly set-up
     * MainActivity and WebView.
     */
    private val screen = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
    private val main = screen.get()
    /**
     * Assumes the WebView is the first child of the content view.
     */
    private val web = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
    private val client = shadowOf(web).webViewClient
    private val store = "market://details?id="

    /**
     * Clears whatever MainActivity started during setup, so started() reports only intents caused
     * by open.
     */
    init { shadowOf(app).checkActivities(true); shadowOf(main).clearNextStartedActivities() }

    /**
     * Builds a main-frame GET request with a user gesture and returns the client's override
     * decision.
     */
    private fun open(u: String) = client.shouldOverrideUrlLoading(web, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(u)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })
    /**
     * Pops the next started activity and renders it as "action data", or null when nothing was
     * started.
     */
    private fun started() = shadowOf(main).nextStartedActivity?.let { it.action + " " + it.data }
    private fun installApp(pkg: String, scheme: String) = shadowOf(app.packageManager).run {
        val c = ComponentName(pkg, "$pkg.Main")
        addActivityIfNotPresent(c)
        addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addCategory(Intent.CATEGORY_BROWSABLE); addDataScheme(scheme) })
    }

    /**
     * The intent URL names a scheme, a package and a percent-encoded fallback, which the client is
     * expected to decode before loading it.
     */
    private val intentUrl = "intent://item/5#Intent;scheme=shopapp;package=com.shop.app;" +
        "S.browser_fallback_url=https%3A%2F%2Fm.shop.example%2Ffb;end"

    @Test fun intentUrlStartsItsApp() {
        installApp("com.shop.app", "shopapp")
        assertTrue(open(intentUrl))
        val i = shadowOf(main).nextStartedActivity
        assertEquals("shopapp://item/5", i.dataString)
        assertEquals("com.shop.app", i.`package`)
        assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE))
        // After the app is launched the WebView still shows HOME_URL, so the intent URL itself was
        // never loaded.
        assertEquals(MainActivity.HOME_URL, shadowOf(web).lastLoadedUrl)
    }

    @Test fun intentUrlWithoutHandlerOpensFallbackElseStorePage() {
        installApp("com.android.vending", "market")
        assertTrue(open(intentUrl))
        // No app handles "shopapp", so the decoded fallback loads in the WebView and nothing is
        // started.
        assertEquals("https://m.shop.example/fb", shadowOf(web).lastLoadedUrl)
        assertNull(started())
        // With no handler and no fallback, the package name is used to open its store page.
        assertTrue(open("intent://x#Intent;scheme=nothing;package=com.shop.app;end"))
        assertEquals("android.intent.action.VIEW ${store}com.shop.app", started())
        assertFalse(open("intent://x#Intent;scheme=nothing;end")) // neither package nor fallback
        assertNull(started())
    }

    @Test fun storeLinksOpenStoreForIdAndNothingWithoutOne() {
        installApp("com.android.vending", "market")
        assertTrue(open("https://play.google.com/store/apps/details?id=com.a"))
        assertEquals("android.intent.action.VIEW ${store}com.a", started())
        // Only the id is kept: "com.b&hl=ko" becomes the store link for "com.b".
        assertTrue(open("${store}com.b&hl=ko"))
        assertEquals("android.intent.action.VIEW ${store}com.b", started())
        // An empty id is still consumed, but no store page is opened for it.
        assertTrue(open("https://play.google.com/store/apps/details?id="))
        assertTrue(open(store))
        assertNull(started())
    }

    @Test fun withoutAStoreAppStoreLinksDoNothing() {
        // Without a store app, all three links are consumed and nothing is started, which also
        // means no unresolvable intent was launched.
        assertTrue(open("${store}com.a"))
        assertTrue(open("ispmobile://TID=abc"))
        assertTrue(open("intent://x#Intent;scheme=nothing;package=com.shop.app;end"))
        assertNull(started())
    }

    @Test fun ispUrlOpensPaymentAppOrItsStorePage() {
        installApp("com.android.vending", "market")
        val isp = "ispmobile://TID=abc"
        assertTrue(open(isp))
        // While the payment app is missing, the ISP URL opens that app's store page. Once the app
        // is installed, the ISP URL itself is started.
        assertEquals("android.intent.action.VIEW ${store}kvp.jjy.MispAndroid320", started())
        installApp("kvp.jjy.MispAndroid320", "ispmobile")
        assertTrue(open(isp))
        assertEquals("android.intent.action.VIEW $isp", started())
    }

    @Test fun facebookProfileIsSwallowedAndShopPagesLoadInWebView() {
        assertTrue(open("fb://profile/123"))
        // An ordinary https page is not overridden, so the WebView loads it itself.
        assertFalse(open("https://m.shop.example/item/1"))
        assertNull(started())
    }

    @Test fun loadedPageCopiesJwtCookieToToken() {
        CookieManager.getInstance().setCookie(MainActivity.HOME_URL, "jwtToken=abc.def")
        CookieManager.getInstance().setCookie(MainActivity.HOME_URL, "other=1")
        // Makes loadUrl fire the page-load callbacks. Once the main looper is idle, the client has
        // read the page's cookies and saved only the jwtToken value under "token".
        shadowOf(web).performSuccessfulPageLoadClientCallbacks()
        web.loadUrl(MainActivity.HOME_URL)
        ShadowLooper.idleMainLooper()
        assertEquals("abc.def", PrefStore.getDefaultString(app, "token", null))
    }

    @Test fun goneRendererIsDestroyedAndTheScreenMadeAnew() {
        // Returning true tells the platform the app has dealt with the dead renderer, so the
        // process is not killed.
        assertTrue(client.onRenderProcessGone(web, object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        }))
        assertTrue(shadowOf(web).wasDestroyCalled())
        assertNull(web.parent)
        // The dead view is destroyed and detached, never reloaded.
        assertEquals(0, shadowOf(web).reloadInvocations)
        // The replacement screen appears only after the looper runs, so rebuilding the activity is
        // posted.
        ShadowLooper.idleMainLooper()
        val fresh = screen.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertTrue(fresh is WebView && fresh !== web)
    }
}
