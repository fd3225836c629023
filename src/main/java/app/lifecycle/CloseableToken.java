/*
 * Hands out one shared token whose close does nothing.
 */
package app.lifecycle;

import java.io.Closeable;

public final class CloseableToken implements Closeable {
    private static final CloseableToken INSTANCE = new CloseableToken(false, null);

    private CloseableToken(boolean enabled, TokenSource source) {
    }

    /**
     * Ignores both arguments and returns the same instance every time.
     */
    public static CloseableToken getInstance(boolean enabled, TokenOptions options) {
        return INSTANCE;
    }

    @Override
    public final void close() {
    }
}
