/*
 * Lazy log message whose links are formatted only when it is invoked, and a null link prints as
 * null.
 */
package com.elretia.sdk.client.push

internal class LaunchMessage(
    val deepLink: String?,
    val url: String?,
) : () -> String {
    override fun invoke(): String {
        return "Launching Elretia notification with deepLink: $deepLink, url: $url"
    }
}
