/*
 * Converts ServerResponse<T> to and from JSON for one concrete T, which is passed as the only
 * entry of the types array. code and message are required and must be non-null. data is decoded by
 * an adapter looked up for that type and may be absent or null. Unknown keys are ignored, and
 * toJson writes the three keys in a fixed order.
 */
package com.elretia.sdk.model.internal.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class ServerResponseJsonAdapter<T>(
    moshi: Moshi,
    types: Array<Type>
) : JsonAdapter<ServerResponse<T>>() {
    init {
        // Fails at construction unless exactly one type is given, because types[0] is read below
        // to find the payload adapter.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("code", "message", "data")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "message")

    /**
     * The payload adapter depends only on types[0], and nothing checks its result for null.
     */
    private val nullableTAdapter: JsonAdapter<T> = moshi.adapter(types[0], emptySet(), "data")

    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("ServerResponse").append(')')
    }

    /**
     * Declared nullable, but it either returns a response or throws.
     */
    override fun fromJson(reader: JsonReader): ServerResponse<T>? {
        var code: Int? = null
        var message: String? = null
        var data: T? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    code = intAdapter.fromJson(reader)
                    if (code == null) {
                        throw Util.unexpectedNull("code", "code", reader)
                    }
                }
                1 -> {
                    message = stringAdapter.fromJson(reader)
                    if (message == null) {
                        throw Util.unexpectedNull("message", "message", reader)
                    }
                }
                2 -> {
                    // If data is JSON null or missing, the variable stays null, and the cast below
                    // carries that null into the response.
                    data = nullableTAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // code and message throw missingProperty when their keys never appeared; a JSON null for
        // either one already threw unexpectedNull in the loop.
        return ServerResponse(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader),
            data = data as T
        )
    }

    override fun toJson(writer: JsonWriter, value_: ServerResponse<T>?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("message")
        stringAdapter.toJson(writer, value_.message)
        writer.name("data")
        nullableTAdapter.toJson(writer, value_.data)
        writer.endObject()
    }
}
