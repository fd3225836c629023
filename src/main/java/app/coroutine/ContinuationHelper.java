/*
 * Starts coroutines on their dispatcher from Java: a suspend block with its receiver becomes a
 * continuation, is intercepted so its context's dispatcher runs it, and is resumed with Unit
 * through the cancellable path. If starting throws, the completion continuation gets the failure
 * and the throwable is rethrown to the caller.
 */
package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public abstract class ContinuationHelper {
    private static final void resumeWithException(Continuation continuation, Throwable exception) {
        // The continuation is resumed with the failure first; the rethrow then reaches the caller
        // too.
        continuation.resumeWith(ResultKt.createFailure(exception));
        throw sneakyThrow(exception);
    }

    public static void startCoroutineWithDefault$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object unused) {
        // Bit 4 of mask marks onCancellation as not passed: mask 4 replaces it with null, mask 0
        // keeps the given value.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineWith(block, receiver, completion, onCancellation);
    }

    public static final void startCoroutine(Continuation continuation, Continuation errorContinuation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(continuation);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable e) {
            resumeWithException(errorContinuation, e);
        }
    }

    public static final void startCoroutineWith(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable escapes with its own type and needs no throws
        // clause.
        throw (T) thrown;
    }
}
