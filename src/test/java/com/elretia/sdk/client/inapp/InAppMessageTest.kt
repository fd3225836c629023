/*
 * Checks the in-app message path. InAppRepository.show starts InAppMessageActivity with the
 * campaign HTML in the "htmlData" extra. The activity wraps that HTML in a script defining
 * window._elretia_native and loads it into a CampaignWebView that exposes a TypeHolder as
 * "ElretiaSDK". Bridge calls from the page become HTTP requests, which RecordingServer captures so
 * tests can read them by path suffix and parse their bodies as JSON. The server is closed after
 * every test.
 */
package com.elretia.sdk.client.inapp

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.WindowManager
import app.inapp.CampaignWebView
import app.util.JsonUtils
import app.util.WindowInsetsHelper
import com.elretia.sdk.model.internal.InAppCampaign
import elretia.api.Elretia
import inapp.TypeHolder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import testutil.RecordingServer
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class InAppMessageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = RecordingServer()
    /**
     * fromJson can return null, so the sample campaign is forced non-null here and its parse is
     * checked once per test.
     */
    private val campaign = JsonUtils.moshi.adapter(InAppCampaign::class.java).fromJson(
        """{"id":"cmp1","layout":{"layoutType":"MODAL","layoutSubType":"BOTTOM_SHEET","orientations":["PORTRAIT"]},
        "triggerEventCondition":{"condition":{"eventFilter":{"eventName":"app_open"}}},"priority":"HIGH",
        "html":"<div id='promo'>Sale</div>","updatedAt":"2024-05-01T00:00:00.000Z"}"""
    )!!

    @After
    fun tearDown() = server.close()

    /**
     * Runs the activity through setup, then drains the main looper so posted HTML loads finish
     * before any assertion.
     */
    private fun launch(intent: Intent): ActivityController<InAppMessageActivity> =
        Robolectric.buildActivity(InAppMessageActivity::class.java, intent).setup().also { ShadowLooper.idleMainLooper() }

    /**
     * Assumes the layout content, then a container, with the CampaignWebView as the container's
     * first child.
     */
    private fun web(a: InAppMessageActivity) =
        (a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as CampaignWebView

    /**
     * Returns the data of the last loadDataWithBaseURL call, or null when nothing was loaded.
     */
    private fun html(a: InAppMessageActivity) = shadowOf(web(a)).lastLoadDataWithBaseURL?.data

    /**
     * Checks the intent that show produced before launching it, so every test that uses this also
     * confirms the target activity and the extra.
     */
    private fun shown(): InAppMessageActivity {
        InAppRepository.show(app, campaign)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(InAppMessageActivity::class.java.name, intent.component!!.className)
        assertEquals(campaign.html, intent.getStringExtra("htmlData"))
        return launch(intent).get()
    }

    /**
     * Waits for the next request whose path ends with the suffix. The !! fails the test when none
     * arrives.
     */
    private fun event(suffix: String) = JSONObject(server.next(suffix)!!.body)

    @Test
    fun showLoadsWrappedHtmlInFullScreenTransparentWindow() {
        val a = shown()
        assertSame(campaign, InAppRepository.current())
        // The no-limits window flag and a transparent background let the page draw across the
        // whole screen, system bars included.
        assertTrue(a.window.attributes.flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS != 0)
        assertEquals(Color.TRANSPARENT, (a.window.decorView.background as ColorDrawable).color)
        assertTrue(shadowOf(web(a)).getJavascriptInterface("ElretiaSDK") is TypeHolder)
        val html = html(a)!!
        // The native object must be defined before the campaign markup, so its index lies between
        // 0 and the markup's index.
        assertTrue(html.indexOf("window._elretia_native = {") in 0 until html.indexOf("<div id='promo'>Sale</div>"))
        // The page receives the insets in pixels and divides them by devicePixelRatio to get CSS
        // pixels.
        assertTrue("topSafeArea: ${WindowInsetsHelper.getStatusBarHeight(a)} / window.devicePixelRatio" in html)
        assertTrue("bottomSafeArea: ${WindowInsetsHelper.getNavigationBarHeight(a)} / window.devicePixelRatio" in html)
    }

    @Test
    fun campaignWithoutHtmlIsNotShown() {
        // The same campaign rebuilt with html null; show must then start nothing.
        InAppRepository.show(app, with(campaign) { InAppCampaign(id, layout, triggerEventCondition, priority, null, updatedAt) })
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun withoutHtmlNothingLoadsAndNewIntentReplacesHtml() {
        val c = launch(Intent(app, InAppMessageActivity::class.java))
        assertNull(html(c.get()))
        // Delivers a new intent while paused, as the platform does, and its "htmlData" replaces
        // the empty page.
        c.pause().newIntent(Intent(app, InAppMessageActivity::class.java).putExtra("htmlData", "<p>new</p>")).resume()
        ShadowLooper.idleMainLooper()
        assertTrue("<p>new</p>" in html(c.get())!!)
    }

    @Test
    fun bridgeTracksClicksEventsAndUserProperties() {
        val a = shown()
        val sdk = shadowOf(web(a)).getJavascriptInterface("ElretiaSDK") as TypeHolder
        sdk.trackClick("btn1", "https://m.shop.example/sale")
        val click = event("/events")
        assertEquals("mkt_click", click.getString("name"))
        val p = click.getJSONObject("properties")
        // The campaign id fills both the campaign and message ids, the button id becomes the
        // location, and the layoutSubType is sent as the sub channel.
        assertEquals(listOf("cmp1", "cmp1", "btn1", "https://m.shop.example/sale", "BOTTOM_SHEET", "IN_APP_MESSAGE"),
            listOf("mkt_campaign_id", "mkt_message_id", "mkt_location_id", "mkt_url", "mkt_sub_channel_type", "mkt_channel_type").map(p::getString))
        // trackClick also opens the clicked URL with ACTION_VIEW.
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://m.shop.example/sale", view.dataString)
        // The properties JSON string is parsed into a nested object, so qty arrives as a number,
        // not a string.
        sdk.trackEvent("purchase", """{"item":"shoe","qty":2}""")
        val e = event("/events")
        assertEquals("purchase", e.getString("name"))
        assertEquals("shoe", e.getJSONObject("properties").getString("item"))
        assertEquals(2, e.getJSONObject("properties").getInt("qty"))
        // Sends nothing here: user properties before identify, and the two malformed JSON
        // arguments. The 700 ms wait with no request confirms all three were dropped.
        sdk.setUserProperties("""{"tier":"gold"}""")
        sdk.trackEvent("bad", "{oops")
        sdk.setUserProperties("[1")
        assertNull(server.next(timeoutMs = 700))
        Elretia.identify("u1", null)
        // Consumes identify's own /profile request, so the next one read comes from the bridge
        // call.
        server.next("/profile")
        sdk.setUserProperties("""{"tier":"gold"}""")
        val profile = event("/profile")
        assertEquals("u1", profile.getString("user_id"))
        assertEquals("gold", profile.getJSONObject("properties").getString("tier"))
    }

    @Test
    fun backRunsHideWithAnimationWhichTheBridgeDefinesAsHide() {
        val a = shown()
        // Back does not finish the activity directly. It evaluates hideWithAnimation('CLOSE') in
        // the page.
        a.onBackPressedDispatcher.onBackPressed()
        val web = web(a)
        assertEquals("window._elretia_native.hideWithAnimation('CLOSE');", shadowOf(web).lastEvaluatedJavascript)
        // The page-side function forwards hideType to the native hideCampaign, completing the
        // round trip back into Kotlin.
        assertTrue(Regex("""hideWithAnimation: function\(hideType\) \{\s*if \(window\.ElretiaSDK\) \{\s*window\.ElretiaSDK\.hideCampaign\(hideType\);""")
            .containsMatchIn(html(a)!!))
        (shadowOf(web).getJavascriptInterface("ElretiaSDK") as TypeHolder).hideCampaign("CLOSE")
        // Hiding the WebView is posted. The activity finishes only after a further delay of at
        // most 50 ms.
        ShadowLooper.idleMainLooper()
        assertEquals(android.view.View.GONE, web.visibility)
        assertFalse(a.isFinishing)
        ShadowLooper.idleMainLooper(50, MILLISECONDS)
        assertTrue(a.isFinishing)
    }
}
