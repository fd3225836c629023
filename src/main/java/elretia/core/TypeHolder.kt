/*
 * Holds the SDK's process-wide state in volatile fields, so a write made on one thread is seen by
 * reads on any other.
 */
package elretia.core

import android.app.Application
import elretia.config.ProjectConfig

/**
 * The SDK's process-wide state, set by Elretia.initialize.
 */
object TypeHolder {
    @Volatile
    var isInitialized: Boolean = false

    @Volatile
    var config: ProjectConfig? = null

    @Volatile
    var application: Application? = null

    @Volatile
    var client: ElretiaClient? = null
}
