/*
 * Public static entry point for the SDK, keeping all shared state in TypeHolder. initialize builds
 * a ProjectConfig, returns early when the same project and the same Application instance are
 * already set up, and otherwise stores both and asks ClientFactory for a client. identify,
 * trackEvent and reset log a line and then forward to TypeHolder.client. Until an initialize
 * succeeds that client is null, so those calls do nothing. Each method builds its own anonymous
 * Logger that writes to android.util.Log under the ElretiaSDK tag, but only for levels that
 * LogLevel reports as enabled.
 */
package elretia.api

import android.app.Application
import android.util.Log
import app.util.JsonUtils
import app.util.Logger
import com.squareup.moshi.Types
import elretia.config.ProjectConfig
import elretia.core.ClientFactory
import elretia.core.TypeHolder
import model.LogLevel

object Elretia {

    /**
     * Initializes the Elretia SDK with the application context and project ID.
     * Initialization failures are logged, not thrown.
     *
     * @param application The Android application context
     * @param projectId Your Elretia project ID
     */
    @JvmStatic
    fun initialize(application: Application, projectId: String): Unit {
        // A new logger is built for each call. Each level returns before calling the description
        // lambda when that level is off, so the message string is never built then.
        object : Logger {
            override fun debug(description: () -> String) {
                if (!LogLevel.DEBUG.isEnabled()) {
                    return
                }
                // All levels share the ElretiaSDK tag and prefix the message with this class
                // name.
                Log.d("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun warn(description: () -> String) {
                if (!LogLevel.WARN.isEnabled()) {
                    return
                }
                Log.w("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun error(e: Exception?, description: () -> String) {
                if (!LogLevel.ERROR.isEnabled()) {
                    return
                }
                // The exception goes to Log.e as its throwable argument and may be null.
                Log.e("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}", e)
            }

            override fun info(description: () -> String) {
                if (!LogLevel.INFO.isEnabled()) {
                    return
                }
                Log.i("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun verbose(description: () -> String) {
                if (!LogLevel.VERBOSE.isEnabled()) {
                    return
                }
                Log.v("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }
        }.verbose { "Elretia SDK start initializing with projectId $projectId" }
        // Only projectId goes into the config, and the early-return check compares only that
        // field.
        val config = ProjectConfig(projectId)
        // Already initialized for the same project and application: nothing to do
        if (TypeHolder.isInitialized &&
            TypeHolder.config?.projectId == config.projectId &&
            application === TypeHolder.application
        ) {
            return
        }
        // The client is the value of the try expression: the new client on success, or null on
        // failure. A failed call therefore also drops any client left from an earlier successful
        // initialize.
        TypeHolder.client = try {
            // config and application are written before create runs, so they stay set even when
            // create throws; only isInitialized is reset below.
            TypeHolder.config = config
            TypeHolder.application = application
            val client = ClientFactory.create(config, application)
            // Set only after create returns; a throwing create clears it below, so that a retry
            // with the same project isn't taken for done.
            TypeHolder.isInitialized = true
            client
        } catch (e: Exception) {
            // Only Exception is caught here. This logger reports the failure at ERROR level with
            // the exception attached.
            object : Logger {
                override fun debug(description: () -> String) {
                    if (!LogLevel.DEBUG.isEnabled()) {
                        return
                    }
                    Log.d("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
                }

                override fun warn(description: () -> String) {
                    if (!LogLevel.WARN.isEnabled()) {
                        return
                    }
                    Log.w("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
                }

                override fun error(e: Exception?, description: () -> String) {
                    if (!LogLevel.ERROR.isEnabled()) {
                        return
                    }
                    Log.e("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}", e)
                }

                override fun info(description: () -> String) {
                    if (!LogLevel.INFO.isEnabled()) {
                        return
                    }
                    Log.i("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
                }

                override fun verbose(description: () -> String) {
                    if (!LogLevel.VERBOSE.isEnabled()) {
                        return
                    }
                    Log.v("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
                }
            }.error(e) { "Elretia SDK initialization failed with projectId  ${config.projectId}" }
            TypeHolder.isInitialized = false
            null
        }
    }

    /**
     * Identifies a user in the Elretia analytics system.
     *
     * @param userId Unique identifier for the user
     * @param properties Optional user properties
     */
    @JvmStatic
    fun identify(userId: String, properties: Map<String, Any>?): Unit {
        // The debug message turns properties into JSON through a Moshi adapter for Map<String,
        // Any>. Because this runs inside the lambda, the serialization happens only when DEBUG is
        // enabled; null properties print as null.
        object : Logger {
            override fun debug(description: () -> String) {
                if (!LogLevel.DEBUG.isEnabled()) {
                    return
                }
                Log.d("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun warn(description: () -> String) {
                if (!LogLevel.WARN.isEnabled()) {
                    return
                }
                Log.w("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun error(e: Exception?, description: () -> String) {
                if (!LogLevel.ERROR.isEnabled()) {
                    return
                }
                Log.e("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}", e)
            }

            override fun info(description: () -> String) {
                if (!LogLevel.INFO.isEnabled()) {
                    return
                }
                Log.i("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun verbose(description: () -> String) {
                if (!LogLevel.VERBOSE.isEnabled()) {
                    return
                }
                Log.v("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }
        }.debug { "Elretia SDK identify user with userId: $userId, properties: ${properties?.let { JsonUtils.serialize(it, JsonUtils.moshi.adapter<Map<String, Any>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))) }}" }
        // With no client, for example before initialize or after it failed, the user id and
        // properties are dropped without an error.
        TypeHolder.client?.identify(userId, properties)
    }

    /**
     * Tracks a custom event for analytics.
     *
     * @param name Event name (required)
     * @param properties Optional event properties for additional context
     */
    @JvmStatic
    fun trackEvent(name: String, properties: Map<String, Any>?): Unit {
        // Same logging pattern as identify: properties are serialized only if the DEBUG message is
        // actually written.
        object : Logger {
            override fun debug(description: () -> String) {
                if (!LogLevel.DEBUG.isEnabled()) {
                    return
                }
                Log.d("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun warn(description: () -> String) {
                if (!LogLevel.WARN.isEnabled()) {
                    return
                }
                Log.w("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun error(e: Exception?, description: () -> String) {
                if (!LogLevel.ERROR.isEnabled()) {
                    return
                }
                Log.e("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}", e)
            }

            override fun info(description: () -> String) {
                if (!LogLevel.INFO.isEnabled()) {
                    return
                }
                Log.i("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun verbose(description: () -> String) {
                if (!LogLevel.VERBOSE.isEnabled()) {
                    return
                }
                Log.v("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }
        }.debug { "Elretia SDK track event with name: $name, properties: ${properties?.let { JsonUtils.serialize(it, JsonUtils.moshi.adapter<Map<String, Any>>(Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java))) }}" }
        // The name and properties are forwarded unchanged. If there is no client, the event is
        // dropped.
        TypeHolder.client?.trackEvent(name, properties)
    }

    /**
     * Resets the user identity.
     *
     * @see identify
     */
    @JvmStatic
    fun reset(): Unit {
        // Logs at DEBUG before clearing the identity.
        object : Logger {
            override fun debug(description: () -> String) {
                if (!LogLevel.DEBUG.isEnabled()) {
                    return
                }
                Log.d("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun warn(description: () -> String) {
                if (!LogLevel.WARN.isEnabled()) {
                    return
                }
                Log.w("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun error(e: Exception?, description: () -> String) {
                if (!LogLevel.ERROR.isEnabled()) {
                    return
                }
                Log.e("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}", e)
            }

            override fun info(description: () -> String) {
                if (!LogLevel.INFO.isEnabled()) {
                    return
                }
                Log.i("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }

            override fun verbose(description: () -> String) {
                if (!LogLevel.VERBOSE.isEnabled()) {
                    return
                }
                Log.v("ElretiaSDK", "[${Elretia::class.java.name}]: ${description()}")
            }
        }.debug { "Elretia SDK reset identity" }
        // As with the other calls, nothing happens when no client has been created.
        TypeHolder.client?.reset()
    }
}
