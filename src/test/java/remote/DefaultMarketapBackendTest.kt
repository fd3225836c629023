/*
 * Calls DefaultMarketapBackend directly against a RecordingServer in one test that goes from a
 * success to three failures, each of which must give null rather than throw, and then checks that
 * the failures were logged under ElretiaSDK.
 */
package remote

import com.elretia.sdk.model.internal.api.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import storage.DefaultMarketapRepository
import storage.LocalStore
import testutil.RecordingServer
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class DefaultMarketapBackendTest {
    private val server = RecordingServer()

    @After
    fun close() = server.close()

    @Test
    fun postsJsonAndAnswersNullWhenRefusedOrFailed() {
        val app = RuntimeEnvironment.getApplication()
        val store = LocalStore(app).apply { userId = "u9" }
        val backend = DefaultMarketapBackend(store, BackendConfig(), DefaultMarketapRepository(store, app))
        val push = IngestEventRequest("i", "mkt_click", null, DeviceReq("tok"), null)
        // The server's default body is read back as a ServerResponse with code, message and data.
        assertEquals(ServerResponse(200, "OK", IngestRes(true)), backend.trackEvent("p", push))
        // An event naming no user goes out for the identified one.
        assertTrue(server.next("/v1/projects/p/events")!!.body.contains(""""user_id":"u9""""))

        // A value that JSON can't hold fails the request instead of throwing.
        assertNull(backend.updateProfile("p", "u", mapOf("since" to java.util.Date())))

        server.status = 500
        // A 500 still reaches the server; the backend only turns the reply into null.
        assertNull(backend.updateProfile("p", "u", emptyMap()))
        assertNotNull(server.next("/v1/projects/p/profile"))
        // Binds and closes a socket to get a loopback port nobody listens on, so the connection is
        // refused.
        val closed = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty(BackendConfig.BASE_URL_PROPERTY, "http://127.0.0.1:$closed")
        // The property is set after the backend was built, so the base URL is read per request.
        assertNull(backend.trackEvent("p", push))
        val logs = ShadowLog.getLogsForTag("ElretiaSDK").map { it.msg }
        // Both the HTTP status failure and the connection failure have to appear in the log.
        assertTrue(logs.toString(), logs.any { "HTTP 500" in it } && logs.any { "failed" in it })
    }
}
