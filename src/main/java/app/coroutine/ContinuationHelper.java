package app.coroutine;

import X3.p_2;
import X3.q_2;
import X3.z_2;

import a4.d_2;

import h4.l_2;

import kotlinx.coroutines.internal.g_2;

public abstract class ContinuationHelper {
    private static final void resumeWithException(d_2 continuation, Throwable exception) {
        p_2.a_2 companion = p_2.c;
        continuation.resumeWith(p_2.a(q_2.a(exception)));
        throw sneakyThrow(exception);
    }

    public static void startCoroutineWithDefault$default(h4.p_2 block, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object unused) {
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineWith(block, receiver, completion, onCancellation);
    }

    public static final void startCoroutine(d_2 continuation, d_2 errorContinuation) {
        try {
            d_2 intercepted = b4.b_2.b(continuation);
            p_2.a_2 companion = p_2.c;
            g_2.c(intercepted, p_2.a(z_2.a), null, 2, null);
        } catch (Throwable e) {
            resumeWithException(errorContinuation, e);
        }
    }

    public static final void startCoroutineWith(h4.p_2 block, Object receiver, d_2 completion, l_2 onCancellation) {
        try {
            d_2 intercepted = b4.b_2.b(b4.b_2.a(block, receiver, completion));
            p_2.a_2 companion = p_2.c;
            g_2.b(intercepted, p_2.a(z_2.a), onCancellation);
        } catch (Throwable e) {
            resumeWithException(completion, e);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
