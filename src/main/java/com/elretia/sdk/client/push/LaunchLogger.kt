/*
 * Logger the trampoline activity uses to record which deep link and URL it is about to launch, and
 * each level call is skipped unless its LogLevel is enabled.
 */
package com.elretia.sdk.client.push

import android.util.Log
import model.LogLevel
import app.util.Logger

/**
 * Logs under the "ElretiaSDK" tag, with every message prefixed by the trampoline activity's class
 * name.
 */
internal class LaunchLogger : Logger {
    /**
     * Uses the same bracketed class-name prefix as the other loggers in this package.
     */
    private val tag: String = "[${ElretiaTrampolineActivity::class.java.name}]: "
    
    override fun debug(description: () -> String) {
        // The LaunchMessage lambda, which formats both links into a string, runs only after this
        // gate.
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
        if (!LogLevel.ERROR.isEnabled()) return
        Log.e("ElretiaSDK", "$tag${description()}", e)
    }
}
