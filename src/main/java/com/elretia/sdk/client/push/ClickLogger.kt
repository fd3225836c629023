/*
 * Logger used once by the trampoline activity, after a custom click handler reports the tap as
 * handled, and each level maps to its android.util.Log call.
 */
package com.elretia.sdk.client.push

import android.util.Log
import model.LogLevel
import app.util.Logger

/**
 * Same format as ActivityLogger: the "ElretiaSDK" tag, with the message prefixed by the activity
 * class name.
 */
internal class ClickLogger : Logger {
    /**
     * Computed when the logger is built, and the activity makes a new instance for each use, so
     * this prefix is rebuilt on every click log.
     */
    private val tag: String = "[${ElretiaTrampolineActivity::class.java.name}]: "
    
    override fun debug(description: () -> String) {
        if (!LogLevel.DEBUG.isEnabled()) return
        Log.d("ElretiaSDK", "$tag${description()}")
    }
    
    override fun verbose(description: () -> String) {
        if (!LogLevel.VERBOSE.isEnabled()) return
        Log.v("ElretiaSDK", "$tag${description()}")
    }
    
    override fun info(description: () -> String) {
        if (!LogLevel.INFO.isEnabled()) return
        Log.i("ElretiaSDK", "$tag${description()}")
    }
    
    override fun warn(description: () -> String) {
        if (!LogLevel.WARN.isEnabled()) return
        Log.w("ElretiaSDK", "$tag${description()}")
    }
    
    override fun error(e: Exception?, description: () -> String) {
        // Only error passes an exception on to Log.e, after the same level gate as the other
        // methods.
        if (!LogLevel.ERROR.isEnabled()) return
        Log.e("ElretiaSDK", "$tag${description()}", e)
    }
}
