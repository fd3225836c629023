package inapp

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import app.util.JsonUtils
import com.elretia.sdk.client.inapp.InAppMessageActivity
import com.elretia.sdk.model.internal.InAppCampaign
import com.elretia.sdk.model.internal.api.IngestEventRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import elretia.api.Elretia
import elretia.api.EventParams
import model.LogLevel
import storage.LocalStore

/**
 * The object a campaign page reaches as window.ElretiaSDK. Its methods run on the WebView's
 * JavaScript thread; bad input is logged, never thrown back into the page.
 */
class TypeHolder(
    private val campaign: InAppCampaign?,
    private val activity: InAppMessageActivity,
) {
    private val mapAdapter: JsonAdapter<Map<String, Any>> = JsonUtils.moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )

    @JavascriptInterface
    fun hideCampaign(hideType: String?) {
        activity.runOnUiThread { activity.bindCloseAction() }
    }

    /**
     * Tracks the click for the current campaign, whose id stands for the message id, then opens
     * the url when there is one.
     */
    @JavascriptInterface
    fun trackClick(locationId: String, url: String?) {
        campaign?.let {
            Elretia.trackEvent(
                IngestEventRequest.CLICK_EVENT,
                EventParams.createMessageEventParams(it.id, it.id, locationId, url, it.layout.layoutSubType),
            )
        }
        if (!url.isNullOrEmpty()) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                log(e) { "Cannot open $url" }
            }
        }
    }

    @JavascriptInterface
    fun trackEvent(eventName: String, eventPropertiesJson: String?) {
        val properties = try {
            eventPropertiesJson?.let { with(JsonUtils) { it.deserialize(mapAdapter) } }
        } catch (e: Exception) {
            log(e) { "Invalid properties for event $eventName" }
            return
        }
        Elretia.trackEvent(eventName, properties)
    }

    /**
     * Updates the profile of the user identified on this device; without one nothing is sent.
     */
    @JavascriptInterface
    fun setUserProperties(userPropertiesJson: String) {
        val properties = try {
            with(JsonUtils) { userPropertiesJson.deserialize(mapAdapter) }
        } catch (e: Exception) {
            log(e) { "Invalid user properties" }
            return
        }
        val userId = LocalStore(activity).userId
        if (userId == null) {
            log(null) { "No identified user to set properties for" }
            return
        }
        Elretia.identify(userId, properties)
    }

    private fun log(e: Exception?, description: () -> String) {
        if (LogLevel.WARN.isEnabled()) {
            Log.w("ElretiaSDK", "[${TypeHolder::class.java.name}]: ${description()}", e)
        }
    }
}
