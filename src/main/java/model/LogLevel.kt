package model

/**
 * SDK log levels, lowest first. A level is enabled when it is at or above [current].
 */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR;

    fun isEnabled(): Boolean = this >= current

    companion object {
        /**
         * The one threshold every SDK logger checks.
         */
        @JvmStatic
        var current: LogLevel = INFO
    }
}
