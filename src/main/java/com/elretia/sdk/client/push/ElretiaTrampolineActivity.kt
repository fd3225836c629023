/*
 * Handles a tap on an Elretia notification: onCreate reads the flag, links, campaign id and
 * notification id from the intent extras, records the click with PushTracker and offers a
 * PushMessage to PushClickHandler. If the handler accepts it, nothing is launched; otherwise a
 * deep link is started, then a URL, then the app's launcher entry. Either way the notification is
 * cancelled and the activity finishes after 200 ms, or sooner when onPause fires.
 */
package com.elretia.sdk.client.push

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import model.CampaignId
import handler.PushClickHandler
import model.NotificationChannel
import model.PushMessage
import app.push.PushTracker

/**
 * Activity that handles Elretia push notification taps and finishes itself shortly afterwards.
 */
class ElretiaTrampolineActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityLogger().debug(OnCreateMessage)

        val isFromElretia = intent.getBooleanExtra("_is_notification_from_elretia", false)

        if (isFromElretia) {
            val deepLink = intent.getStringExtra("_elretia_notification_deep_link")
            val elretiaUrl = intent.getStringExtra("_elretia_notification_url")
            // API 33 added the typed getSerializableExtra, and older versions use the deprecated
            // form, where the safe cast yields null for a value of another type.
            val rawCampaignId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("_elretia_campaign_id", CampaignId::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("_elretia_campaign_id") as? CampaignId
            }

            // Tracking and the custom handler run only when a campaign id is present, and without
            // one the code goes straight to launching.
            if (rawCampaignId != null) {
                PushTracker.trackClick(this, rawCampaignId)
                // deepLink ?: elretiaUrl keeps an empty deep link over the URL, while the launch
                // choice below skips empty strings.
                val pushMessage = PushMessage(
                    NotificationChannel.PUSH,
                    rawCampaignId.id,
                    deepLink ?: elretiaUrl,
                )
                if (PushClickHandler.handle(this, pushMessage)) {
                    ClickLogger().debug(ClickHandledMessage)

                    // Dismiss notification using the notification ID
                    val notificationId = intent.getIntExtra("_elretia_notification_id", -1)
                    // This cancel and delayed finish repeat the end of onCreate because the return
                    // below skips it.
                    if (notificationId != -1) {
                        NotificationManagerCompat.from(this).cancel(notificationId)
                    }
                    window.decorView.postDelayed({ finish() }, 200)
                    return
                }
            }

            // Resolve the launch intent
            val launchIntent: Intent? =
                if (!deepLink.isNullOrEmpty()) {
                    // For example, a null deep link and a non-empty URL give an ACTION_VIEW intent
                    // for the URL, and NEW_TASK and CLEAR_TOP are set on each choice.
                    Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                } else if (!elretiaUrl.isNullOrEmpty()) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(elretiaUrl)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                } else {
                    // Default behavior: launch app's main activity.
                    packageManager.getLaunchIntentForPackage(packageName)?.apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    }
                }

            LaunchLogger().debug(LaunchMessage(deepLink, elretiaUrl))

            // getLaunchIntentForPackage returns null when the package has no launcher entry, and
            // then nothing is started. A link that no app opens opens the app instead.
            if (launchIntent != null) {
                try {
                    startActivity(launchIntent)
                } catch (e: ActivityNotFoundException) {
                    packageManager.getLaunchIntentForPackage(packageName)?.let {
                        startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    }
                }
            }
        } else {
            FallbackLogger().warn(InvalidDataMessage)

            val launchIntent = packageManager.getLaunchIntentForPackage(packageName)?.apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            if (launchIntent != null) {
                startActivity(launchIntent)
            }
        }

        // Dismiss notification using the notification ID
        val notificationId = intent.getIntExtra("_elretia_notification_id", -1)
        // -1 is the default when the extra is absent, so without an id nothing is cancelled.
        if (notificationId != -1) {
            NotificationManagerCompat.from(this).cancel(notificationId)
        }
        // Posted on the decor view, so finish runs 200 ms later on the main thread unless onPause
        // has already finished the activity.
        window.decorView.postDelayed({ finish() }, 200)
    }

    override fun onPause() {
        super.onPause()
        // Finishing on pause keeps the trampoline off the back stack once another activity covers
        // it.
        finish()
    }
}
