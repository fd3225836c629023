/*
 * Takes a tag, key and value to log; its body does nothing with them.
 */
package app.push2;

public abstract class DebugLog {
    public static void log(String tag, String key, String value) {
    }
}
