/*
 * Boots the app under Robolectric and checks three things: what application start-up prepares
 * (prefs, Elretia's TypeHolder, FingerPush keys), what MainActivity does on a launcher or
 * push-open intent, and the splash screen's timing. registeredKey reads the app key out of the
 * FingerPush completion data right after the call, so a non-null result also shows the listener is
 * called back before setDeviceWithListener returns.
 */
package com.sellanor.mobile

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import app.push2.FingerPushHelper
import app.web.IntentWebViewClient
import com.fingerpush.android.FingerPushManager
import com.fingerpush.android.NetworkUtility
import com.sellanor.mobile.activity.*
import elretia.core.TypeHolder
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class AppLaunchTest {
    private val app = RuntimeEnvironment.getApplication()
    private val fp get() = app.getSharedPreferences("fingerpush", 0)

    /** The app key the FingerPush stand-in registers with (null when it answers onError). */
    private fun registeredKey(): String? {
        // Stays null unless onComplete runs before the call returns.
        var key: String? = null
        FingerPushHelper.setDeviceWithListener(app, object : NetworkUtility.ObjectListener {
            override fun onComplete(c: String, m: String, d: JSONObject) { key = d.getString("appKey") }
            override fun onError(c: String, m: String) {}
        })
        return key
    }

    /**
     * Runs the activity through setup and returns it.
     */
    private fun start(i: Intent) = Robolectric.buildActivity(MainActivity::class.java, i).setup().get()
    /**
     * Assumes the WebView is the first child of the content view.
     */
    private fun web(a: MainActivity) = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView

    @Test fun applicationInitializesPrefsElretiaAndFingerPushKeys() {
        assertTrue(app is BaseApplication)
        assertNotNull(BaseApplication.prefs)
        // This TypeHolder comes from elretia.core and holds the application, config and client set
        // during start-up.
        assertTrue(TypeHolder.isInitialized)
        assertSame(app, TypeHolder.application)
        assertEquals("YOUR_ELRETIA_APP_KEY", TypeHolder.config!!.projectId)
        assertNotNull(TypeHolder.client)
        assertEquals("YOUR_FINGERPUSH_APP_KEY", registeredKey())
        // next start with "pref_init" stored false: keys from the string resources
        FingerPushManager.setAppKey(null); FingerPushManager.setAppSecret(null)
        // Both keys are cleared first, so the key seen afterwards can only come from this second
        // onCreate.
        BaseApplication.prefs.putBoolean("pref_init", false)
        app.onCreate()
        assertEquals(app.getString(R.string.finger_push_app_key), registeredKey())
    }

    @Test fun launcherShowsShopUnderSplashAndRegistersDevice() {
        // The package's launch intent must resolve to MainActivity, or the web lookup below fails
        // its cast.
        val main = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertTrue(shadowOf(web(main)).webViewClient is IntentWebViewClient)
        assertEquals(MainActivity.HOME_URL, shadowOf(web(main)).lastLoadedUrl)
        // MainActivity starts Splash over itself while the WebView loads HOME_URL underneath.
        assertEquals(Splash::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(fp.getBoolean("registered", false))
        // A plain launch carries no msgTag, so no message is recorded as opened.
        assertNull(fp.getStringSet("opened_messages", null))
    }

    @Test fun pushOpenLoadsWeblinkAndReportsOpen() {
        val link = "https://m.shop.example/event/3"
        // The weblink extra replaces HOME_URL, and msgTag with mode and lCode reports the push as
        // opened.
        val main = start(Intent(app, MainActivity::class.java).putExtra("weblink", link)
            .putExtra("msgTag", "m42").putExtra("mode", "STD").putExtra("lCode", "L1"))
        assertEquals(link, shadowOf(web(main)).lastLoadedUrl)
        assertEquals(setOf("m42"), fp.getStringSet("opened_messages", null))
    }

    @Test fun splashShowsLayoutThenFadesAndFinishesAfter3s() {
        val s = Robolectric.buildActivity(Splash::class.java, Intent(app, Splash::class.java)).setup().get()
        // The logo is the first child of the splash layout's root.
        val logo = (s.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ImageView
        assertEquals(R.mipmap.icn_splash, shadowOf(logo.drawable).createdFromResId)
        assertFalse(s.isFinishing)
        // Advancing the clock three seconds finishes the splash, and the fade-in enter animation
        // is set for that transition.
        ShadowLooper.idleMainLooper(3, SECONDS)
        assertTrue(s.isFinishing)
        assertEquals(android.R.anim.fade_in, shadowOf(s).pendingTransitionEnterAnimationResourceId)
    }
}
