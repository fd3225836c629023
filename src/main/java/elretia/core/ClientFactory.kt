/*
 * Wires one ElretiaClient for an Application: a single LocalStore is shared by the repository, the
 * backend and the client, and the repository is also handed to the backend.
 */
package elretia.core

import android.app.Application
import elretia.config.ProjectConfig
import remote.BackendConfig
import remote.DefaultMarketapBackend
import storage.DefaultMarketapRepository
import storage.LocalStore

object ClientFactory {
    fun create(config: ProjectConfig, application: Application): ElretiaClient {
        val localStore = LocalStore(application)
        val repository = DefaultMarketapRepository(localStore, application)
        val backend = DefaultMarketapBackend(localStore, BackendConfig(), repository)
        return ElretiaClient(config, localStore, repository, backend)
    }
}
