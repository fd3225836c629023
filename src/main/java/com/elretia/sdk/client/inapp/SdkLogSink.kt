/*
 * Implements Logger by writing to android.util.Log at the matching priority, with each level gated
 * by its LogLevel's isEnabled(). The message lambda runs only when that level is enabled, so a
 * disabled level never builds its string.
 */
package com.elretia.sdk.client.inapp

import android.util.Log
import model.LogLevel
import app.util.Logger

class SdkLogSink : Logger {
    override fun verbose(description: () -> String) {
        if (!LogLevel.VERBOSE.isEnabled()) {
            return
        }
        // Every line uses tag "ElretiaSDK" and the activity's class name, whoever calls.
        Log.v("ElretiaSDK", "[${InAppMessageActivity::class.java.name}]: ${description()}")
    }

    override fun debug(description: () -> String) {
        if (!LogLevel.DEBUG.isEnabled()) {
            return
        }
        Log.d("ElretiaSDK", "[${InAppMessageActivity::class.java.name}]: ${description()}")
    }

    override fun info(description: () -> String) {
        if (!LogLevel.INFO.isEnabled()) {
            return
        }
        Log.i("ElretiaSDK", "[${InAppMessageActivity::class.java.name}]: ${description()}")
    }

    override fun warn(description: () -> String) {
        if (!LogLevel.WARN.isEnabled()) {
            return
        }
        Log.w("ElretiaSDK", "[${InAppMessageActivity::class.java.name}]: ${description()}")
    }

    /**
     * The exception is passed to Log.e as the throwable, so its stack trace is logged with the
     * message; a null exception logs only the message.
     */
    override fun error(exception: Exception?, description: () -> String) {
        if (!LogLevel.ERROR.isEnabled()) {
            return
        }
        Log.e("ElretiaSDK", "[${InAppMessageActivity::class.java.name}]: ${description()}", exception)
    }
}
