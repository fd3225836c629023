/*
 * Checks that ThrowableSuppressor and SuppressorBase each attach the extra exception to the cause,
 * leaving it as the only suppressed entry.
 */
package compat

import compat.throwable.ThrowableSuppressor
import org.junit.Assert.*
import org.junit.Test

class ThrowableSuppressorTest {
    @Test
    fun attachesTheExceptionToTheCause() {
        for (suppressor in listOf(ThrowableSuppressor(), SuppressorBase())) {
            val cause = Exception("cause")
            val extra = Exception("extra")
            suppressor.addSuppressed(cause, extra)
            assertArrayEquals(arrayOf(extra), cause.suppressed)
        }
    }
}
