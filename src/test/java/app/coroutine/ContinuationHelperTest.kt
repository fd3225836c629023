/*
 * Checks ContinuationHelper.startCoroutineWith, which starts a suspend function with one argument
 * under a given completion. The block runs on the completion's dispatcher and its result reaches
 * the completion. When dispatch itself throws, the completion is resumed with that exception and
 * the exception is also rethrown to the caller.
 */
package app.coroutine

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.*
import org.junit.Test
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class ContinuationHelperTest {
    @Suppress("UNCHECKED_CAST")
    private val block: suspend (String) -> String = { "$it on ${Thread.currentThread().name}" }
    /**
     * A suspend lambda with one parameter is also a Function2 taking the argument and a
     * Continuation; the cast exposes that shape.
     */
    private val raw = block as Function2<Any?, Any?, Any?>

    @Test
    fun runsTheBlockOnItsDispatcherAndResumesTheCompletion() {
        val pool = Executors.newSingleThreadExecutor { Thread(it, "pool") }
        val done = CompletableFuture<Result<Any?>>()
        // The pool's only thread is named pool, so the returned string proves where the block ran.
        ContinuationHelper.startCoroutineWith(raw, "x", Continuation(pool.asCoroutineDispatcher()) { done.complete(it) }, null)
        assertEquals("x on pool", done.get(5, TimeUnit.SECONDS).getOrThrow())
        pool.shutdown()
    }

    @Test
    fun aFailedStartResumesTheCompletionWithTheException() {
        val boom = IllegalStateException("boom")
        val failing = object : CoroutineDispatcher() {
            // Dispatch throws at once, so the block never runs.
            override fun dispatch(context: CoroutineContext, block: Runnable) = throw boom
        }
        var result: Result<Any?>? = null
        val thrown = assertThrows(IllegalStateException::class.java) {
            ContinuationHelper.startCoroutineWith(raw, "x", Continuation(failing) { result = it }, null)
        }
        assertSame(boom, thrown)
        assertSame(boom, result!!.exceptionOrNull())
    }
}
