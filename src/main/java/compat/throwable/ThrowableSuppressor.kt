/*
 * Attaches a suppressed exception to a cause, using Throwable.addSuppressed on KitKat or later and
 * deferring to SuppressorBase otherwise. The SDK level is read once, by reflection, when
 * SdkVersion is first used.
 */
package compat.throwable

import android.os.Build
import compat.SuppressorBase

internal open class ThrowableSuppressor : SuppressorBase() {

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    /**
     * Reads Build.VERSION.SDK_INT by reflection; null when it is unavailable or not positive.
     */
    private object SdkVersion {
        val sdkInt: Int? = try {
            val clazz = Class.forName("android.os.Build\$VERSION")
            (clazz.getField("SDK_INT").get(null) as? Int)
                ?.takeIf { it > 0 }
        } catch (e: Throwable) { null }
    }

    /**
     * An unreadable level counts as new enough; for example, with sdkInt 18 and KITKAT (19) the
     * result is false.
     */
    private fun isAtLeast(level: Int): Boolean = SdkVersion.sdkInt?.let { it >= level } ?: true
}
