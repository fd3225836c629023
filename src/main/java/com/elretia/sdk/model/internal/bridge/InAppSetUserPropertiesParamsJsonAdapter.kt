/*
 * Reads and writes InAppSetUserPropertiesParams, whose only field is a required "userProperties"
 * object. The map is handled by Moshi's adapter for Map<String, Object>, so nested values come
 * back as maps, lists, strings, booleans or Doubles. A JSON null for the key fails at once, a
 * missing key fails after the object closes, and other keys are skipped.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class InAppSetUserPropertiesParamsJsonAdapter(moshi: Moshi) : JsonAdapter<InAppSetUserPropertiesParams>() {
    private val options = JsonReader.Options.of("userProperties")
    /**
     * Values are typed as Object, so a number such as 3 is read back as 3.0 and written out again
     * as a double.
     */
    private val mapAdapter: JsonAdapter<Map<String, Any>> = moshi.adapter(
        Types.newParameterizedType(
            Map::class.java,
            String::class.java,
            Object::class.java
        ), emptySet(), "userProperties"
    )

    override fun fromJson(reader: JsonReader): InAppSetUserPropertiesParams {
        var userProperties: Map<String, Any>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userProperties = mapAdapter.fromJson(reader)
                    if (userProperties == null) {
                        throw Util.unexpectedNull("userProperties", "userProperties", reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Reaching here with null means the key was absent, since a present null already threw
        // inside the loop.
        if (userProperties != null) {
            return InAppSetUserPropertiesParams(userProperties)
        } else {
            throw Util.missingProperty("userProperties", "userProperties", reader)
        }
    }

    override fun toJson(writer: JsonWriter, value_: InAppSetUserPropertiesParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("userProperties")
        mapAdapter.toJson(writer, value_.userProperties)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(50) {
            append("GeneratedJsonAdapter(")
            append("InAppSetUserPropertiesParams")
            append(')')
        }
    }
}
