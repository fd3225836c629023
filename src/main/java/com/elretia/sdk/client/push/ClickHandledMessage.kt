/*
 * Fixed message object passed as a lambda to ClickLogger.debug after a handled click.
 */
package com.elretia.sdk.client.push

internal object ClickHandledMessage : () -> String {
    override fun invoke(): String {
        return "Push Click handled by custom click handler"
    }
}
