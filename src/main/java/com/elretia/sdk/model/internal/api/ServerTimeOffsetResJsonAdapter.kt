/*
 * Maps ServerTimeOffsetRes to and from a JSON object whose only key, serverTimeOffset, keeps the
 * property's camel-case name. fromJson ignores other keys and requires the value to be present and
 * non-null, and toJson always writes it.
 */
package com.elretia.sdk.model.internal.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ServerTimeOffsetResJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ServerTimeOffsetRes>() {
    private val options: JsonReader.Options = JsonReader.Options.of("serverTimeOffset")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
        "serverTimeOffset")

    /**
     * Capacity 41 is exact: 21 prefix characters, 19 for ServerTimeOffsetRes and one parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("ServerTimeOffsetRes").append(')')
    }

    override fun fromJson(reader: JsonReader): ServerTimeOffsetRes {
        var serverTimeOffset: Long? = null
        reader.beginObject()
        // Loops until the object closes, and a repeated key overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    serverTimeOffset = longAdapter.fromJson(reader)
                    // A JSON null offset is rejected here rather than read as zero.
                    if (serverTimeOffset == null) {
                        throw Util.unexpectedNull("serverTimeOffset", "serverTimeOffset", reader)
                    }
                }
            }
        }
        reader.endObject()
        // If the key never appeared, fromJson throws missingProperty instead of building an
        // object.
        return ServerTimeOffsetRes(
            serverTimeOffset = serverTimeOffset ?:
            throw Util.missingProperty("serverTimeOffset", "serverTimeOffset", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ServerTimeOffsetRes?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("serverTimeOffset")
        longAdapter.toJson(writer, value_.serverTimeOffset)
        writer.endObject()
    }
}
