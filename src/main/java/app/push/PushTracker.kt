/*
 * Sends push impression and click events to the backend, each from a fire-and-forget coroutine on
 * the IO dispatcher. Both entry points first call initialize, which creates one LocalStore and
 * then a repository and a backend that share it. These are built once and reused while both fields
 * stay set. Inside each coroutine the device request comes from the repository's stored device
 * info, or from the campaign's token when none is stored. A thrown Exception is caught and logged
 * rather than passed to the caller.
 */
package app.push

import android.content.Context
import android.util.Log
import com.elretia.sdk.model.internal.api.DeviceReq
import com.elretia.sdk.model.internal.api.IngestEventRequest
import device.EventProperties
import domain.MarketapBackend
import domain.MarketapRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.LogLevel
import model.CampaignId
import model.PushPayload
import remote.BackendConfig
import remote.DefaultMarketapBackend
import storage.DefaultMarketapRepository
import storage.LocalStore

/**
 * A utility object for tracking push notification events in the Elretia SDK.
 * This object provides methods to track push notification impressions and clicks.
 */
object PushTracker {
    /**
     * The MarketapBackend instance used for tracking events.
     */
    @JvmStatic
    var backend: MarketapBackend? = null
        /**
         * Only initialize assigns these fields, while callers, including Java callers through the
         * static accessors, can read them.
         */
        private set

    @JvmStatic
    var repository: MarketapRepository? = null
        private set

    /**
     * Skips work only when both fields are set; if either is null, both are replaced with fresh
     * instances over a new LocalStore.
     */
    private fun initialize(context: Context) {
        if (LogLevel.DEBUG.isEnabled()) {
            Log.d("ElretiaSDK", "[${PushTracker::class.java.name}]: Initializing PushTracker with context")
        }

        if (this.backend != null && this.repository != null) {
            if (LogLevel.DEBUG.isEnabled()) {
                Log.d(
                    "ElretiaSDK",
                    "[${PushTracker::class.java.name}]: PushTracker already initialized, skipping re-initialization"
                )
            }
            return
        }

        val localStore = LocalStore(context)
        this.repository = DefaultMarketapRepository(localStore, context)
        // The repository was assigned on the line before, so the non-null assertion holds and the
        // backend is built over the same LocalStore.
        this.backend =
            DefaultMarketapBackend(localStore, BackendConfig(), this.repository!!)
    }

    /**
     * Tracks a push click event for the specified project.
     * @param context The application context
     * @param data The campaign associated with the push click
     */
    fun trackClick(
        context: Context,
        data: CampaignId,
    ) {
        // Initialization runs on the caller's thread before the launch, so the backend is normally
        // set by the time the coroutine reads it.
        initialize(context)
        // Each call creates a new scope and keeps no Job, so the caller can neither await nor
        // cancel the request.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val backend = backend ?: throw IllegalStateException("MarketapBackend is not initialized")
                val deviceInfo = this@PushTracker.repository?.getDeviceInfo()
                // Prefers the stored device info; with none stored, it falls back to a request
                // built only from the campaign token.
                val deviceReq = deviceInfo?.let {
                    with(DeviceReq) { it.fromDeviceInfo() }
                } ?: DeviceReq(data.token)

                // The click event is tagged with source push, which the impression event does not
                // add.
                backend.trackEvent(
                    data.projectId,
                    IngestEventRequest.createClickEvent(
                        data.id,
                        deviceReq,
                        EventProperties.fromCampaign(data).withSource("push")
                    )
                )
            } catch (e: Exception) {
                // A failure is only logged, and only when error logging is enabled; the event is
                // not retried.
                if (LogLevel.ERROR.isEnabled()) {
                    Log.e(
                        "ElretiaSDK",
                        "[${CoroutineScope::class.java.name}]: Failed to track push click for project ${data.projectId}: ${e.message}",
                        e
                    )
                }
            }
        }
    }

    /**
     * Tracks a push notification impression for the specified notification.
     * @param context The application context
     * @param data The Elretia push notification data containing the notification details
     */
    fun trackImpression(context: Context, data: PushPayload) {
        if (LogLevel.DEBUG.isEnabled()) {
            Log.d(
                "ElretiaSDK",
                "[${PushTracker::class.java.name}]: Tracking Elretia push notification with notificationId, ${data.notificationId}"
            )
        }
        initialize(context)
        // A payload without a campaign records no impression, although the debug log and
        // initialize have already run.
        data.campaign?.let { campaign ->
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val backend = backend ?: throw IllegalStateException("MarketapBackend is not initialized")
                    val deviceInfo = this@PushTracker.repository?.getDeviceInfo()
                    // Same device fallback as for clicks, using the token of the payload's
                    // campaign.
                    val deviceReq = deviceInfo?.let {
                        with(DeviceReq) { it.fromDeviceInfo() }
                    } ?: DeviceReq(campaign.token)

                    // Track push notification impression with properties
                    backend.trackEvent(
                        campaign.projectId,
                        IngestEventRequest.createImpressionEvent(
                            campaign.id,
                            deviceReq,
                            EventProperties.fromCampaign(campaign)
                        )
                    )
                } catch (e: Exception) {
                    if (LogLevel.ERROR.isEnabled()) {
                        Log.e(
                            "ElretiaSDK",
                            "[${CoroutineScope::class.java.name}]: Failed to track push impression for project ${campaign.projectId}: ${e.message}",
                            e
                        )
                    }
                }
            }
        }
    }
}
