/*
 * Runs an HttpServer on a free loopback port, since port 0 lets the system choose, and answers
 * every path under "/" with the current status and body, which tests may change between requests.
 * Each request is queued before it is answered, so once the client has its reply, next can find
 * the request. The constructor sets the base URL property and close clears it, so the property
 * names one server at a time.
 */
package testutil

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A local HTTP server for tests: records each request, answers [status] with [body], and points
 * the SDK at itself through the "elretia.base_url" property.
 */
class RecordingServer(
    var status: Int = 200,
    var body: String = """{"code":200,"message":"OK","data":{"is_success":true}}""",
) : AutoCloseable {
    data class Request(val method: String, val path: String, val body: String)

    private val requests = LinkedBlockingQueue<Request>()
    /**
     * A backlog of 0 leaves the queue length to the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // Queued before replying, so a test never polls for a request whose reply the client
            // already has.
            requests.add(Request(exchange.requestMethod, exchange.requestURI.path, text))
            val bytes = body.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The exact byte length is sent, so the body goes out with a fixed Content-Length.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val url: String = "http://127.0.0.1:${server.address.port}"

    init {
        System.setProperty("elretia.base_url", url)
    }

    /** The next request whose path ends with [pathSuffix], or null after [timeoutMs]. */
    fun next(pathSuffix: String = "", timeoutMs: Long = 5000): Request? {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            // The wait is shared across skipped requests: with 700 ms and a miss after 300 ms, the
            // next poll waits only about 400 ms.
            val left = deadline - System.currentTimeMillis()
            if (left <= 0) return null
            val request = requests.poll(left, TimeUnit.MILLISECONDS) ?: return null
            if (request.path.endsWith(pathSuffix)) return request
        }
    }

    override fun close() {
        // Stops at once without waiting for exchanges still in progress.
        server.stop(0)
        System.clearProperty("elretia.base_url")
    }
}
