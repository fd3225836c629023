package app.util

/**
 * Leveled logging; each description is built only when its level is written.
 */
interface Logger {
    fun verbose(description: () -> String)

    fun debug(description: () -> String)

    fun info(description: () -> String)

    fun warn(description: () -> String)

    fun error(e: Exception?, description: () -> String)
}
