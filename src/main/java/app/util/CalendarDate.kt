/*
 * Holds a year, month and day read as integers from hyphen-separated text.
 */
package app.util

data class CalendarDate(val year: Int, val month: Int, val day: Int) {

    companion object Factory {

        fun parse(date: String): CalendarDate {
            val split = date.split("-")
            // Fewer than three parts or non-numeric parts throw; extra parts are ignored.
            return CalendarDate(split[0].toInt(), split[1].toInt(), split[2].toInt())
        }
    }
}
