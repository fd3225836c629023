package remote

/**
 * Where the analytics server is. The system property "elretia.base_url", read at each request,
 * points a run elsewhere, for example at a server on this machine.
 */
class BackendConfig {
    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL

    companion object {
        const val BASE_URL_PROPERTY = "elretia.base_url"
        const val DEFAULT_BASE_URL = "https://api.elretia.io"
    }
}
