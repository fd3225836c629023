/*
 * Converts between epoch milliseconds and a millisecond-precision timestamp ending in a literal Z.
 * Each call builds its own formatter.
 */
package app.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

private const val PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

fun format(currentMillis: Long, timeZone: TimeZone = TimeZone.getTimeZone("UTC")): String {
    val formatter: DateFormat = SimpleDateFormat(PATTERN, Locale.US)
    formatter.timeZone = timeZone
    return formatter.format(Date(currentMillis))
}

/**
 * Text is always read as UTC, so output formatted in another zone does not round-trip.
 */
fun String.parse(): Date {
    val formatter: DateFormat = SimpleDateFormat(PATTERN, Locale.US)
    formatter.timeZone = TimeZone.getTimeZone("UTC")
    return formatter.parse(this)!!
}
