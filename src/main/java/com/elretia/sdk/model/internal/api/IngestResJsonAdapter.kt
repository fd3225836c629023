/*
 * Reads and writes IngestRes as a JSON object with the single key is_success. fromJson skips other
 * keys and throws unless the flag is present and non-null, and toJson always writes it.
 */
package com.elretia.sdk.model.internal.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class IngestResJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IngestRes>() {
    private val options: JsonReader.Options = JsonReader.Options.of("is_success")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isSuccess")

    /**
     * Capacity 31 is exact: 21 prefix characters, 9 for IngestRes and one parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("IngestRes").append(')')
    }

    override fun fromJson(reader: JsonReader): IngestRes {
        var isSuccess: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    isSuccess = booleanAdapter.fromJson(reader)
                    // A JSON null for is_success fails here instead of becoming false.
                    if (isSuccess == null) {
                        throw Util.unexpectedNull("isSuccess", "is_success", reader)
                    }
                }
            }
        }
        reader.endObject()
        // If isSuccess is still null at this point, the key never appeared, and that is reported
        // as a missing property.
        return IngestRes(
            isSuccess = isSuccess ?: throw Util.missingProperty("isSuccess", "is_success", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: IngestRes?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("is_success")
        booleanAdapter.toJson(writer, value_.isSuccess)
        writer.endObject()
    }
}
