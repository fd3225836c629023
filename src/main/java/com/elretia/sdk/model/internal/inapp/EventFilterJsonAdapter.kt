/*
 * Reads and writes EventFilter as a JSON object whose only known key is eventName. fromJson skips
 * any other key and requires eventName. An explicit null fails at once, a missing key fails after
 * the object ends, and a repeated key keeps the last value. With a single field there is no
 * default handling or mask, so the constructor is called directly. toJson refuses a null value and
 * writes the single key.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EventFilterJsonAdapter(moshi: Moshi) : JsonAdapter<EventFilter>() {

    private val options: JsonReader.Options = JsonReader.Options.of("eventName")

    private val eventNameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "eventName")

    override fun fromJson(reader: JsonReader): EventFilter {
        var eventName: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> eventName = eventNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventName",
                    "eventName", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EventFilter(
            eventName = eventName ?: throw Util.missingProperty("eventName", "eventName", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: EventFilter?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("eventName")
        eventNameAdapter.toJson(writer, value_.eventName)
        writer.endObject()
    }

    /**
     * The capacity of 33 is 21 characters for the prefix, 11 for the type name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("EventFilter").append(')')
    }
}
