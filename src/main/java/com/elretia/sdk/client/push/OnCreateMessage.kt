/*
 * Fixed message object that ActivityLogger.debug invokes when the trampoline activity starts.
 */
package com.elretia.sdk.client.push

internal object OnCreateMessage : () -> String {
    override fun invoke(): String {
        return "ElretiaTrampolineActivity(Push handling activity) onCreate() called"
    }
}
