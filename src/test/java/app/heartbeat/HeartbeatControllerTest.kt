/*
 * Runs HeartbeatController inside a real Firebase component runtime built on a fresh FirebaseApp.
 * A direct executor makes background work finish before each Task's result is read. The tests
 * check four things. Flushing stores today's UTC date under the user agent. The payload is version
 * 2, gzipped and URL-safe Base64, and is emptied once read. Nothing is stored without heartbeat
 * consumers or while the user is locked. checkHeartbeat reports GLOBAL only on the first call of a
 * day.
 */
package app.heartbeat

import android.content.Context
import android.os.UserManager
import android.util.Base64
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.annotations.concurrent.Background
import com.google.firebase.components.*
import com.google.firebase.heartbeatinfo.HeartBeatConsumerComponent
import com.google.firebase.platforminfo.*
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.*
import java.util.concurrent.Executor
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
class HeartbeatControllerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var runtime: ComponentRuntime

    /**
     * Each app is named with nanoTime, so repeated initializeApp calls in one JVM don't clash on
     * the name.
     */
    private fun controller(consumers: Boolean = true): HeartbeatController {
        val options = FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build()
        val app = FirebaseApp.initializeApp(context, options, "hb${System.nanoTime()}")
        // Runs each task on the calling thread, so .result is ready at once. The same executor is
        // registered as the Background one.
        val direct = Executor { it.run() }
        val builder = ComponentRuntime.builder(direct)
            .addComponent(HeartbeatController.component())
            .addComponent(Component.of(context, Context::class.java))
            .addComponent(Component.of(app, FirebaseApp::class.java))
            .addComponent(Component.of(direct, Qualified.qualified(Background::class.java, Executor::class.java)))
            .addComponent(DefaultUserAgentPublisher.component())
            .addComponent(LibraryVersionComponent.create("fire-test", "1.0"))
        // Leaving out HeartBeatConsumerComponent gives the controller no consumers, which the
        // second test uses to see nothing stored.
        if (consumers) builder.addComponent(HeartBeatConsumerComponent.create())
        runtime = builder.build()
        val controller = runtime.get(HeartbeatPayloadProvider::class.java) as HeartbeatController
        // One controller instance answers for both the payload provider and the checker.
        assertSame(controller, runtime.get(HeartbeatChecker::class.java))
        return controller
    }

    private fun beats(controller: HeartbeatController) = payload(controller).getJSONArray("heartbeats")

    private fun payload(controller: HeartbeatController): JSONObject {
        // The payload is URL-safe Base64 of gzip-compressed JSON, undone here in reverse order.
        val text = controller.heartbeatPayload.result
        val zipped = Base64.decode(text, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return JSONObject(GZIPInputStream(zipped.inputStream()).readBytes().toString(Charsets.UTF_8))
    }

    @Test
    fun flushStoresTodayForTheAgentAndPayloadSendsThenClearsIt() {
        val controller = controller()
        controller.flushHeartbeats().result
        val json = payload(controller)
        assertEquals("2", json.getString("version"))
        val beat = json.getJSONArray("heartbeats").getJSONObject(0)
        assertEquals(runtime.get(UserAgentPublisher::class.java).userAgent, beat.getString("agent"))
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        // Dates are formatted in UTC, so the expected day is computed the same way.
        assertEquals("[\"$today\"]", beat.getJSONArray("dates").toString())
        // Reading the payload cleared the stored beats, so a second read finds an empty list.
        assertEquals(0, beats(controller).length())
    }

    @Test
    fun nothingStoredWithoutConsumersOrWhileLocked() {
        val bare = controller(consumers = false)
        bare.flushHeartbeats().result
        assertEquals(0, beats(bare).length())
        val locked = controller()
        val users = shadowOf(context.getSystemService(UserManager::class.java))
        users.setUserUnlocked(false)
        locked.flushHeartbeats().result
        // While the user is locked the payload is an empty string rather than encoded JSON.
        assertEquals("", locked.heartbeatPayload.result)
        users.setUserUnlocked(true)
        // After unlocking, an empty list shows that the flush made while locked stored nothing.
        assertEquals(0, beats(locked).length())
    }

    @Test
    fun checkHeartbeatIsGlobalOncePerDay() {
        val controller = controller()
        assertEquals(HeartbeatChecker.HeartbeatStatus.GLOBAL, controller.checkHeartbeat("fire-test"))
        // A second check on the same day answers NONE.
        assertEquals(HeartbeatChecker.HeartbeatStatus.NONE, controller.checkHeartbeat("fire-test"))
    }
}
