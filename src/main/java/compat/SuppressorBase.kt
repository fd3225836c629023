package compat

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Base suppression for platforms where Throwable.addSuppressed may be missing (Android below
 * API 19). The method is looked up by reflection once; when it exists it is called, and when it
 * does not the exception is dropped, since such a platform has no place to keep it.
 */
internal open class SuppressorBase {

    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        val method = AddSuppressedMethod.method ?: return
        try {
            method.invoke(cause, exception)
        } catch (e: InvocationTargetException) {
            // Rethrows what addSuppressed itself threw, e.g. on self-suppression.
            throw e.targetException
        }
    }

    private object AddSuppressedMethod {
        val method: Method? = try {
            Throwable::class.java.getMethod("addSuppressed", Throwable::class.java)
        } catch (e: Throwable) { null }
    }
}
