/*
 * Queues a runnable on the main looper, so it runs later even when posted from the main thread.
 */
package app.util

import android.os.Handler
import android.os.Looper

object MainThread {
    fun runOnMainThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }
}
