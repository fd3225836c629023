/*
 * Sends events and profile updates to the analytics server. trackEvent fills in the stored user id
 * when the request names none. updateProfile builds a request from the given properties, the
 * repository's device info and the current time. Both then go through post, which serializes the
 * body, sends it to the configured base URL plus a project path, and parses the reply. A parsed
 * reply is returned even when its data reports failure.
 */
package remote

import android.util.Log
import app.util.JsonUtils
import app.util.format
import com.elretia.sdk.model.internal.api.DeviceReq
import com.elretia.sdk.model.internal.api.IngestEventRequest
import com.elretia.sdk.model.internal.api.IngestRes
import com.elretia.sdk.model.internal.api.ServerResponse
import com.elretia.sdk.model.internal.api.UpdateProfileRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import domain.MarketapBackend
import domain.MarketapRepository
import model.LogLevel
import storage.LocalStore
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts JSON to the analytics server and reads its ServerResponse. Requests block, so callers
 * run them off the main thread. A refused or failed request is logged and answers null.
 */
class DefaultMarketapBackend(
    private val localStore: LocalStore,
    private val config: BackendConfig,
    private val repository: MarketapRepository,
) : MarketapBackend {
    /**
     * The adapters are built once per backend and reused by every request.
     */
    private val eventAdapter = JsonUtils.moshi.adapter(IngestEventRequest::class.java)
    private val profileAdapter = JsonUtils.moshi.adapter(UpdateProfileRequest::class.java)
    /**
     * The reply type is generic, so it is spelled out with Types for Moshi to pick the adapter for
     * ServerResponse of IngestRes.
     */
    private val responseAdapter: JsonAdapter<ServerResponse<IngestRes>> = JsonUtils.moshi.adapter(
        Types.newParameterizedType(ServerResponse::class.java, IngestRes::class.java)
    )

    /**
     * An event that names no user, such as a push impression or click, is sent for the user
     * identified on this device, if any.
     */
    override fun trackEvent(projectId: String, request: IngestEventRequest): ServerResponse<IngestRes>? {
        // copy leaves the caller's request untouched. If no user is stored either, userId stays
        // null and the event goes out without one.
        val stamped = if (request.userId == null) request.copy(userId = localStore.userId) else request
        // projectId goes into the path as given. For example, project p1 posts to base URL plus
        // /v1/projects/p1/events.
        return post("/v1/projects/$projectId/events") { JsonUtils.serialize(stamped, eventAdapter) }
    }

    /**
     * Device info is asked of the repository on each call rather than kept. The timestamp is the
     * moment the request is built.
     */
    override fun updateProfile(
        projectId: String,
        userId: String,
        properties: Map<String, Any>,
    ): ServerResponse<IngestRes>? {
        val request = UpdateProfileRequest(
            userId = userId,
            properties = properties,
            device = with(DeviceReq) { repository.getDeviceInfo().fromDeviceInfo() },
            timestamp = format(System.currentTimeMillis()),
        )
        return post("/v1/projects/$projectId/profile") { JsonUtils.serialize(request, profileAdapter) }
    }

    /** The body is written inside the try, so a value that JSON can't hold fails the request too. */
    private fun post(path: String, body: () -> String): ServerResponse<IngestRes>? {
        return try {
            val bytes = body().toByteArray(Charsets.UTF_8)
            val connection = URL(config.baseUrl + path).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // use closes the output stream once the bytes are written. Reading responseCode
                // next waits for the server's status.
                connection.outputStream.use { it.write(bytes) }
                val code = connection.responseCode
                // Any status outside 200..299, such as 404 or 500, returns null here before the
                // body is read.
                if (code !in 200..299) {
                    if (LogLevel.WARN.isEnabled()) {
                        Log.w("ElretiaSDK", "[${DefaultMarketapBackend::class.java.name}]: $path refused with HTTP $code")
                    }
                    return null
                }
                // If reading or parsing the body throws, the outer catch answers null.
                val response = with(JsonUtils) {
                    connection.inputStream.bufferedReader().use { it.readText() }.deserialize(responseAdapter)
                }
                // A reply marked as not successful is only logged, not turned into null, so
                // callers check data.isSuccess themselves.
                if (!response.data.isSuccess && LogLevel.WARN.isEnabled()) {
                    Log.w("ElretiaSDK", "[${DefaultMarketapBackend::class.java.name}]: $path not accepted: ${response.message}")
                }
                response
            } finally {
                // Runs on every way out of the inner try, including the early null return and
                // parse failures.
                connection.disconnect()
            }
        } catch (e: Exception) {
            // This covers opening the URL, writing the body and reading the reply alike, so each
            // failure logs at ERROR and answers null.
            if (LogLevel.ERROR.isEnabled()) {
                Log.e("ElretiaSDK", "[${DefaultMarketapBackend::class.java.name}]: $path failed: ${e.message}", e)
            }
            null
        }
    }
}
