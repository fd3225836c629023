package com.sellanor.mobile

import android.app.Activity
import android.webkit.WebView
import elretia.api.Elretia
import elretia.core.TypeHolder
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts the app as Android would, with Robolectric as the host: the application from the
 * manifest, then the activity of the launcher intent. Prints which screens came up and what they
 * show. Not part of the test suite: the README's start command runs it.
 * With -Delretia.base_url set, it also sends an app session's SDK calls to that server.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}, SDK initialized: ${TypeHolder.isInitialized}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("Launcher intent: ${launch.component!!.className}")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val main = Robolectric.buildActivity(type, launch).setup().get()
        val web = main.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0)
        println("Screen: ${main.javaClass.simpleName} shows ${web.javaClass.simpleName} at ${(web as? WebView)?.let { shadowOf(it).lastLoadedUrl }}")
        val next = shadowOf(main).nextStartedActivity
        if (next != null) {
            val splash = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            println("Over it: ${splash.javaClass.simpleName} showing its layout")
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            println("After 3 s: ${splash.javaClass.simpleName} finished=${splash.isFinishing}; ${main.javaClass.simpleName} remains")
        }
        if (System.getProperty("elretia.base_url") != null) {
            Elretia.identify("demo-user", mapOf("plan" to "free"))
            Elretia.trackEvent("app_open", mapOf("screen" to main.javaClass.simpleName))
            Elretia.reset()
            Elretia.trackEvent("app_close", null)
            Thread.sleep(2000)
            println("SDK calls sent to ${System.getProperty("elretia.base_url")}")
        }
    }
}
