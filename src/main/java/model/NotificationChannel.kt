package model

/**
 * The channel a message arrived through.
 */
enum class NotificationChannel {
    PUSH,
}
