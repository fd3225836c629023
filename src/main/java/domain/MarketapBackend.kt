package domain

import com.elretia.sdk.model.internal.api.IngestEventRequest
import com.elretia.sdk.model.internal.api.IngestRes
import com.elretia.sdk.model.internal.api.ServerResponse

/**
 * The analytics server. Each call answers the server's response, or null when the request was
 * refused or failed.
 */
interface MarketapBackend {
    fun trackEvent(projectId: String, request: IngestEventRequest): ServerResponse<IngestRes>?

    /**
     * Sends the profile properties of [userId] with this device.
     */
    fun updateProfile(
        projectId: String,
        userId: String,
        properties: Map<String, Any>,
    ): ServerResponse<IngestRes>?
}
