/*
 * Checks the JsonUtils serialize and deserialize wrappers and the date format and parse helpers as
 * plain JVM code, with no Android runtime.
 */
package app.util

import app.util.JsonUtils.deserialize
import com.elretia.sdk.model.internal.api.IngestRes
import org.junit.Assert.*
import org.junit.Test
import java.text.ParseException
import java.util.TimeZone

class UtilTest {
    @Test
    fun jsonUtilsTurnFailuresIntoIllegalArgument() {
        val adapter = JsonUtils.moshi.adapter(IngestRes::class.java)
        assertEquals("""{"is_success":true}""", JsonUtils.serialize(IngestRes(true), adapter))
        assertEquals(IngestRes(false), """{"is_success":false}""".deserialize(adapter))
        // A null document, truncated JSON and an object without the required is_success key must
        // each surface as IllegalArgumentException.
        for (bad in listOf("null", "{", "{}")) assertThrows(bad, IllegalArgumentException::class.java) { bad.deserialize(adapter) }
        val e = assertThrows(IllegalArgumentException::class.java) {
            // NaN cannot be written as a JSON number, so serialize must wrap that failure in an
            // exception whose message starts "Failed to serialize".
            JsonUtils.serialize(Double.NaN, JsonUtils.moshi.adapter(Double::class.java))
        }
        assertTrue(e.message!!.startsWith("Failed to serialize"))
    }

    @Test
    fun datesFormatAndParse() {
        // 97,445,678 ms is one day (86,400,000) plus 11,045,678 ms, which is 3 h, 4 min and 5.678
        // s, formatted in UTC by default.
        assertEquals("1970-01-02T03:04:05.678Z", format(97_445_678L))
        // The same instant in the Seoul zone moves the hour forward by nine, from 03 to 12.
        assertEquals("1970-01-02T12:04:05.678Z", format(97_445_678L, TimeZone.getTimeZone("Asia/Seoul")))
        assertEquals(97_445_678L, "1970-01-02T03:04:05.678Z".parse().time)
        assertThrows(ParseException::class.java) { "1970-01-02".parse() }
        assertEquals(CalendarDate(2024, 3, 5), CalendarDate.parse("2024-03-05"))
        // "2024-03" has only two parts, so reading the third fails on the index, while "a-b-c"
        // fails when it is read as a number.
        assertThrows(IndexOutOfBoundsException::class.java) { CalendarDate.parse("2024-03") }
        assertThrows(NumberFormatException::class.java) { CalendarDate.parse("a-b-c") }
    }
}
