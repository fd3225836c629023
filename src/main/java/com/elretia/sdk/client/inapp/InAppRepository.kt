package com.elretia.sdk.client.inapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.elretia.sdk.model.internal.InAppCampaign

/**
 * Holds the in-app campaign being shown.
 */
object InAppRepository {
    @Volatile
    private var current: InAppCampaign? = null

    fun current(): InAppCampaign? = current

    /**
     * Records the campaign as current and opens InAppMessageActivity with its html. A campaign
     * without html is not shown: its page would be empty, and nothing could close it.
     */
    fun show(context: Context, campaign: InAppCampaign) {
        if (campaign.html == null) return
        current = campaign
        val intent = Intent(context, InAppMessageActivity::class.java)
            .putExtra("htmlData", campaign.html)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
