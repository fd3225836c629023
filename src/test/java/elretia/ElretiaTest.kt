/*
 * Runs the SDK's public calls against a RecordingServer, whose constructor points the SDK at
 * itself, and checks both LocalStore and the recorded POST bodies. The application under test is
 * BaseApplication, which the first test shows has already made a client for the project key before
 * any call to initialize. received waits up to 5 s for a request whose path ends with the suffix
 * and parses its body; assertDeviceAndTime checks the device id from the same store, the platform
 * and a UTC timestamp with milliseconds.
 */
package elretia

import android.app.Application
import android.util.Log
import com.sellanor.mobile.activity.BaseApplication
import elretia.api.Elretia
import elretia.core.TypeHolder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import storage.LocalStore
import testutil.RecordingServer

@RunWith(RobolectricTestRunner::class)
class ElretiaTest {
    private val server = RecordingServer()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val store = LocalStore(app)
    /**
     * The project path the SDK posts to, with the key the application initializes with.
     */
    private val path = "/v1/projects/YOUR_ELRETIA_APP_KEY"

    @After
    fun close() = server.close()

    private fun received(suffix: String): JSONObject {
        val request = server.next(suffix)!!
        assertEquals("POST", request.method)
        return JSONObject(request.body)
    }

    private fun assertDeviceAndTime(json: JSONObject) {
        val device = json.getJSONObject("device")
        assertEquals(store.deviceId, device.getString("device_id"))
        assertEquals("android", device.getString("platform"))
        assertTrue(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.\d{3}Z""").matches(json.getString("timestamp")))
    }

    @Test
    fun initializeMakesOneClientPerProjectAndApplication() {
        assertTrue(app is BaseApplication)
        val client = TypeHolder.client!!
        Elretia.initialize(app, "YOUR_ELRETIA_APP_KEY")
        // The same key and application give back the same client; another key replaces it.
        assertSame(client, TypeHolder.client)
        Elretia.initialize(app, "other")
        assertNotSame(client, TypeHolder.client)
        // Same project, other application: made anew, and failing (no base context, no preferences).
        Elretia.initialize(Application(), "YOUR_ELRETIA_APP_KEY")
        // The failure is logged under ElretiaSDK with its throwable and leaves no client.
        assertNull(TypeHolder.client)
        assertTrue(ShadowLog.getLogsForTag("ElretiaSDK").any { it.type == Log.ERROR && it.throwable != null })
    }

    @Test
    fun identifyRecordsTheUserAndSendsTheProfile() {
        Elretia.identify("u1", mapOf("plan" to "free"))
        // identify stores the user id locally as well as sending the profile.
        assertEquals("u1", store.userId)
        val profile = received("$path/profile")
        assertEquals("u1", profile.getString("user_id"))
        assertEquals("free", profile.getJSONObject("properties").getString("plan"))
        assertDeviceAndTime(profile)
    }

    @Test
    fun trackEventSendsTheEventOfTheUser() {
        store.userId = "u2"
        Elretia.trackEvent("buy", mapOf("n" to 2))
        val event = received("$path/events")
        assertEquals("buy", event.getString("name"))
        // An event takes the user id from LocalStore when one is stored.
        assertEquals("u2", event.getString("user_id"))
        assertEquals(2, event.getJSONObject("properties").getInt("n"))
        assertDeviceAndTime(event)
    }

    @Test
    fun resetForgetsTheUser() {
        store.userId = "u3"
        Elretia.reset()
        assertNull(store.userId)
        Elretia.trackEvent("after", null)
        // After reset the event carries no user_id key at all, not a null one.
        assertFalse(received("$path/events").has("user_id"))
    }

    @Test
    fun withoutClientCallsDoNothing() {
        val client = TypeHolder.client
        // TypeHolder is shared state, so the client is put back in finally for the other tests.
        TypeHolder.client = null
        try {
            store.userId = "kept"
            Elretia.identify("u4", null)
            Elretia.trackEvent("e", null)
            Elretia.reset()
            // Waits 700 ms for any request; none may arrive, and the stored user stays as it was.
            assertNull(server.next(timeoutMs = 700))
            assertEquals("kept", store.userId)
        } finally {
            TypeHolder.client = client
        }
    }
}
