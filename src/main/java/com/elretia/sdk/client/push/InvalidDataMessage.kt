package com.elretia.sdk.client.push

/**
 * Warning text for launches that lack the Elretia flag extra.
 */
internal object InvalidDataMessage : () -> String {
    override fun invoke(): String {
        return "ElretiaTrampolineActivity launched without valid Elretia notification data"
    }
}
