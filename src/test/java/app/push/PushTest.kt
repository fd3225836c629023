/*
 * Drives the app's push handling end to end under Robolectric. Each test hands a RemoteMessage to
 * IntentService, reads the posted notification from the shadow NotificationManager and taps its
 * PendingIntents by starting ElretiaTrampolineActivity. Posted events are read from a
 * RecordingServer, while a second local HTTP server serves a PNG for picture tests. Messages with
 * source elretia open through the trampoline with campaign extras. The first test's message, built
 * from data.-prefixed keys, opens MainActivity. tearDown stops both servers and clears the global
 * click listener so tests don't leak into each other.
 */
package app.push

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import com.elretia.sdk.client.push.ElretiaTrampolineActivity
import com.google.firebase.messaging.RemoteMessage
import com.sellanor.mobile.IntentService
import com.sellanor.mobile.R
import com.sellanor.mobile.activity.MainActivity
import com.sun.net.httpserver.HttpServer
import handler.PushClickHandler
import model.CampaignId
import model.PushMessage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import testutil.RecordingServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()
    private val nm = app.getSystemService(NotificationManager::class.java)
    /**
     * Receives the SDK's requests; tests read them with next and set status to make it refuse.
     */
    private val server = RecordingServer()
    /**
     * The served PNG is a resource of the app, so its width is known to the picture test.
     */
    private val png = File("src/main/res/drawable/icn_stat.png").readBytes()
    /**
     * Port 0 takes a free port, which tests read back from address.port.
     */
    private val img = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/p.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { o -> o.write(png) } }
        start()
    }
    /**
     * A valid Elretia payload with a campaign; 4711 is the id its notification is posted under.
     */
    private val campaign = arrayOf("source" to "elretia", "notification_id" to "4711", "title" to "Sale",
        "message" to "50% off", "campaign_id" to "c1", "project_id" to "p1", "token" to "tok")

    @After
    fun tearDown() {
        server.close(); img.stop(0); PushClickHandler.listener = null
    }

    /**
     * Each call creates a fresh service and hands it one message whose data is the given pairs.
     */
    private fun receive(vararg data: Pair<String, String>) = Robolectric.buildService(IntentService::class.java)
        .create().get().onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))

    /**
     * Every event, whatever its name, must carry the android platform and a non-empty device id.
     * The properties object is returned for further checks.
     */
    private fun event(name: String): JSONObject {
        val json = JSONObject(server.next("/v1/projects/p1/events")!!.body)
        assertEquals(name, json.getString("name"))
        assertEquals("android", json.getJSONObject("device").getString("platform"))
        assertTrue(json.getJSONObject("device").getString("device_id").isNotEmpty())
        return json.getJSONObject("properties")
    }

    /**
     * Starting the trampoline with the saved intent acts as the tap. Idling the main looper lets
     * posted work, such as finishing, run.
     */
    private fun tap(pi: PendingIntent) = Robolectric.buildActivity(ElretiaTrampolineActivity::class.java,
        shadowOf(pi).savedIntent).setup().get().also { ShadowLooper.idleMainLooper(200, MILLISECONDS) }

    private fun opened(a: ElretiaTrampolineActivity) = shadowOf(a).nextStartedActivity

    @Test
    fun fingerPushIsShownAndOpensMainActivity() {
        val before = System.currentTimeMillis()
        receive("data.msgTag" to "m7", "data.title" to "Hi", "data.message" to "Body", "data.code" to "LNK",
            "data.lcode" to "L1", "data.weblink" to "https://m.shop.example/e")
        val sbn = nm.activeNotifications.single()
        // The id comes from the current time in millis cut to Int, so any time within the receive
        // window is accepted.
        assertTrue((before..System.currentTimeMillis()).any { it.toInt() == sbn.id })
        val n = shadowOf(nm).getNotification(sbn.id)
        assertEquals("channel_id", n.channelId)
        assertNotNull(nm.getNotificationChannel("channel_id"))
        assertEquals(R.drawable.icn_stat, n.smallIcon.resId)
        assertNotNull(n.getLargeIcon())
        assertArrayEquals(longArrayOf(0, 500, 600, 1000), n.vibrate)
        assertEquals(listOf(Color.parseColor("#ffff00ff"), 500, 500), listOf(n.ledARGB, n.ledOnMS, n.ledOffMS))
        assertEquals(Color.RED, n.color)
        assertEquals("Hi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val i = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, i.component!!.className)
        assertEquals(listOf("m7", "LNK", "L1", "https://m.shop.example/e"),
            listOf("msgTag", "mode", "lCode", "weblink").map { i.getStringExtra(it) })
    }

    @Test
    fun elretiaPushIsTrackedAndShownWithPictureAndButtons() {
        receive(*campaign, "content_url" to "app://sale", "image_url" to "http://127.0.0.1:${img.address.port}/p.png",
            "buttons" to """[{"name":"Web","url":"https://s.example/w","deepLink":"app://w"},{"name":"App","deepLink":"app://a"}]""")
        // The impression is posted at receive time, before any tap, and carries no mkt_source,
        // unlike a click.
        val p = event("mkt_impression")
        assertEquals(listOf("c1", "p1", "PUSH"), listOf("mkt_campaign_id", "mkt_project_id", "mkt_channel_type").map(p::getString))
        assertFalse(p.has("mkt_source"))
        val n = shadowOf(nm).getNotification(4711)
        assertEquals("elretia_push", n.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("elretia_push").importance)
        assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("50% off", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // A width of 48 shows the picture was downloaded and attached.
        assertEquals(48, n.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java)!!.width)
        val content = shadowOf(n.contentIntent).savedIntent
        assertEquals(ElretiaTrampolineActivity::class.java.name, content.component!!.className)
        assertEquals("app://sale", content.getStringExtra("_elretia_notification_deep_link"))
        assertEquals(4711, content.getIntExtra("_elretia_notification_id", -1))
        assertEquals(CampaignId("c1", "p1", "tok"), content.getSerializableExtra("_elretia_campaign_id", CampaignId::class.java))
        assertEquals(listOf("Web", "App"), n.actions.map { it.title.toString() })
        val (web, deep) = n.actions.map { shadowOf(it.actionIntent).savedIntent }
        // The first button's JSON has both url and deepLink, yet only the url reaches its intent.
        assertEquals(listOf("https://s.example/w", null), listOf("url", "deep_link").map { web.getStringExtra("_elretia_notification_$it") })
        assertEquals(listOf(null, "app://a"), listOf("url", "deep_link").map { deep.getStringExtra("_elretia_notification_$it") })
        // Button intents carry the notification id too.
        assertEquals(4711, deep.getIntExtra("_elretia_notification_id", -1))
    }

    @Test
    fun tapTracksClickOpensLinkCancelsAndFinishes() {
        receive(*campaign, "content_url" to "app://sale", "buttons" to """[{"name":"Web","url":"https://s.example/w"}]""")
        event("mkt_impression")
        val n = shadowOf(nm).getNotification(4711)
        // The tap posts mkt_click with source push, opens the content URL as ACTION_VIEW, cancels
        // notification 4711 and finishes.
        val a = tap(n.contentIntent)
        val p = event("mkt_click")
        assertEquals(listOf("c1", "push"), listOf("mkt_campaign_id", "mkt_source").map(p::getString))
        val view = opened(a)
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("app://sale", view.dataString)
        assertNull(shadowOf(nm).getNotification(4711))
        assertTrue(a.isFinishing)
        // The button's PendingIntent still works after the notification was cancelled, and opens
        // its own URL.
        val b = tap(n.actions[0].actionIntent)
        event("mkt_click")
        assertEquals("https://s.example/w", opened(b).dataString)
    }

    @Test
    fun consecutiveIdsKeepTheirOwnTapTargets() {
        receive(*campaign, "buttons" to """[{"name":"Web","url":"https://s.example/w"}]""")
        // Only notification_id differs, now 4712. The first notification's button must keep its
        // own URL and stay uncancelled.
        receive(*campaign.map { if (it.first == "notification_id") it.first to "4712" else it }.toTypedArray(), "content_url" to "app://next")
        val button = shadowOf(shadowOf(nm).getNotification(4711).actions[0].actionIntent)
        assertFalse(button.isCanceled)
        assertEquals("https://s.example/w", button.savedIntent.getStringExtra("_elretia_notification_url"))
        assertEquals("app://next", shadowOf(shadowOf(nm).getNotification(4712).contentIntent).savedIntent
            .getStringExtra("_elretia_notification_deep_link"))
    }

    @Test
    fun linkThatNoAppOpensOpensTheApp() {
        // Makes startActivity fail when nothing resolves the intent, as for the nohandler scheme.
        shadowOf(app).checkActivities(true)
        receive(*campaign, "content_url" to "nohandler://x")
        val a = tap(shadowOf(nm).getNotification(4711).contentIntent)
        assertEquals(MainActivity::class.java.name, opened(a).component!!.className)
        assertNull(shadowOf(nm).getNotification(4711))
    }

    @Test
    fun appHandlerTakesTheClickAndNothingIsLaunched() {
        receive(*campaign, "content_url" to "app://sale")
        event("mkt_impression")
        val got = mutableListOf<PushMessage>()
        // The listener returns the result of add, true, so the tap counts as handled and nothing
        // is launched.
        PushClickHandler.listener = PushClickHandler.Listener { _, m -> got.add(m) }
        val a = tap(shadowOf(nm).getNotification(4711).contentIntent)
        event("mkt_click")
        assertEquals("c1", got.single().campaignId)
        assertEquals("app://sale", got.single().url)
        assertNull(opened(a))
        assertNull(shadowOf(nm).getNotification(4711))
        assertTrue(a.isFinishing)
    }

    @Test
    fun withoutCampaignOrLinkItIsShownUntrackedAndOpensTheApp() {
        // Without campaign_id and project_id no event is posted, and without content_url a tap
        // opens the app. The missing image just leaves no picture.
        receive("source" to "elretia", "notification_id" to "5", "title" to "T", "message" to "M",
            "image_url" to "http://127.0.0.1:${img.address.port}/missing.png")
        val n = shadowOf(nm).getNotification(5)
        assertNull(n.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap::class.java))
        val a = tap(n.contentIntent)
        assertEquals(MainActivity::class.java.name, opened(a).component!!.className)
        // Waits 700 ms to confirm no event arrived.
        assertNull(server.next(timeoutMs = 700))
    }

    @Test
    fun otherInvalidAndSeenMessagesAreNeitherShownNorTracked() {
        // A foreign source, a missing title and buttons that aren't JSON each yield no
        // notification.
        receive("source" to "other", "notification_id" to "1", "title" to "T", "message" to "M")
        receive(*campaign.filter { it.first != "title" }.toTypedArray())
        receive(*campaign, "buttons" to "not json")
        assertEquals(0, shadowOf(nm).size())
        receive(*campaign)
        event("mkt_impression")
        nm.cancelAll()
        // The same notification_id after cancelAll is neither shown nor tracked again, so seen ids
        // outlive the active notifications.
        receive(*campaign)
        assertEquals(0, shadowOf(nm).size())
        assertNull(server.next(timeoutMs = 700))
    }

    @Test
    fun withoutElretiaFlagItOpensTheAppAndWarns() {
        // An intent lacking the Elretia extras still opens MainActivity and logs a warning.
        val a = Robolectric.buildActivity(ElretiaTrampolineActivity::class.java, Intent(app, ElretiaTrampolineActivity::class.java)).setup().get()
        assertEquals(MainActivity::class.java.name, opened(a).component!!.className)
        assertTrue(ShadowLog.getLogsForTag("ElretiaSDK").any { it.type == Log.WARN && "without valid" in it.msg })
        ShadowLooper.idleMainLooper(200, MILLISECONDS)
        assertTrue(a.isFinishing)
    }

    @Test
    fun trackingFailureIsLoggedNotThrown() {
        // Status 500 makes the server refuse, so the backend's warning path runs.
        server.status = 500
        PushTracker.trackClick(app, CampaignId("c1", "p1", "tok"))
        event("mkt_click")
        val deadline = System.currentTimeMillis() + 5000
        // The warning may come after trackClick returns, so the log is polled for up to five
        // seconds.
        while (ShadowLog.getLogsForTag("ElretiaSDK").none { "HTTP 500" in it.msg } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(ShadowLog.getLogsForTag("ElretiaSDK").any { it.type == Log.WARN && "HTTP 500" in it.msg })
    }
}
