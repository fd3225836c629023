package handler

import android.content.Context
import model.PushMessage

/**
 * Lets the app take push taps itself. Without a listener every tap is left to the SDK.
 */
object PushClickHandler {
    fun interface Listener {
        /**
         * Returns true when the app handled the tap, so the SDK launches nothing.
         */
        fun onClick(context: Context, message: PushMessage): Boolean
    }

    @JvmStatic
    var listener: Listener? = null

    @JvmStatic
    fun handle(context: Context, message: PushMessage): Boolean =
        listener?.onClick(context, message) ?: false
}
