/*
 * Reads and writes a FrequencyCap as a JSON object with two required integer fields, limit and
 * durationMinutes. One int adapter from Moshi serves both fields. Reading collects values into
 * nullable locals and skips unknown names. The object is built only after the closing brace, where
 * a field that never appeared can be reported by name.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FrequencyCapJsonAdapter(moshi: Moshi) : JsonAdapter<FrequencyCap>() {
    private val options: JsonReader.Options =
            JsonReader.Options.of("limit", "durationMinutes")

    /**
     * Shared by both fields; "limit" only labels this lookup if Moshi reports a failure to find an
     * adapter.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(), "limit")

    override fun fromJson(reader: JsonReader): FrequencyCap {
        var limit: Int? = null
        var durationMinutes: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A repeated key overwrites the earlier value, so the last occurrence wins.
                    limit = intAdapter.fromJson(reader)
                    if (limit == null) {
                        throw Util.unexpectedNull(
                            "limit",
                            "limit", reader
                        )
                    }
                }

                1 -> {
                    durationMinutes = intAdapter.fromJson(reader)
                    // This catches an explicit JSON null; a key that is absent altogether is
                    // caught by missingProperty further down.
                    if (durationMinutes == null) {
                        throw Util.unexpectedNull(
                            "durationMinutes", "durationMinutes",
                            reader
                        )
                    }
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"limit":3} gets through the loop but throws here for durationMinutes.
        return FrequencyCap(
            limit = limit ?: throw Util.missingProperty("limit", "limit", reader),
            durationMinutes = durationMinutes ?: throw Util.missingProperty(
                "durationMinutes",
                "durationMinutes",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: FrequencyCap?) {
        // Refuses null rather than writing it; callers must wrap the adapter with nullSafe() for
        // that.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("limit")
        intAdapter.toJson(writer, value_.limit)

        writer.name("durationMinutes")
        intAdapter.toJson(writer, value_.durationMinutes)
        writer.endObject()
    }

    override fun toString(): String {
        // 34 is 21 characters of prefix, 12 of class name and 1 closing parenthesis.
        return buildString(34) { append("GeneratedJsonAdapter(").append("FrequencyCap").append(')') }
    }
}
