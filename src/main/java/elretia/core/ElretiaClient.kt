package elretia.core

import com.elretia.sdk.model.internal.api.DeviceReq
import com.elretia.sdk.model.internal.api.IngestEventRequest
import domain.MarketapBackend
import domain.MarketapRepository
import elretia.config.ProjectConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import storage.LocalStore
import java.util.UUID

/**
 * The SDK client of one project. Requests run on the IO dispatcher; the caller never waits.
 */
class ElretiaClient(
    private val config: ProjectConfig,
    private val localStore: LocalStore,
    private val repository: MarketapRepository,
    private val backend: MarketapBackend,
) {
    private val scope = CoroutineScope(Dispatchers.IO)

    fun identify(userId: String, properties: Map<String, Any>?) {
        localStore.userId = userId
        scope.launch { backend.updateProfile(config.projectId, userId, properties ?: emptyMap()) }
    }

    fun trackEvent(name: String, properties: Map<String, Any>?) {
        // The user is read now, so an event tracked before reset() still carries it.
        val userId = localStore.userId
        scope.launch {
            val device = with(DeviceReq) { repository.getDeviceInfo().fromDeviceInfo() }
            backend.trackEvent(
                config.projectId,
                IngestEventRequest(UUID.randomUUID().toString(), name, userId, device, properties),
            )
        }
    }

    fun reset() {
        localStore.userId = null
    }
}
