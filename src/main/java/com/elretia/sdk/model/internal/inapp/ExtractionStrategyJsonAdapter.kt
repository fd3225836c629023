/*
 * Reads and writes an ExtractionStrategy, whose only field, propertySchema, is a nested object
 * handled by the PropertySchema adapter from Moshi. The field is required: a JSON null fails at
 * once, and an object that lacks it fails after the closing brace. Any other names are skipped
 * with their values.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ExtractionStrategyJsonAdapter(moshi: Moshi) : JsonAdapter<ExtractionStrategy>() {
    private val options: JsonReader.Options = JsonReader.Options.of("propertySchema")

    private val propertySchemaAdapter: JsonAdapter<PropertySchema> =
        moshi.adapter<PropertySchema>(PropertySchema::class.java, emptySet(), "propertySchema")

    override fun fromJson(reader: JsonReader): ExtractionStrategy {
        var propertySchema: PropertySchema? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // If the key appears more than once, each occurrence is parsed and the last
                    // one wins.
                    propertySchema = propertySchemaAdapter.fromJson(reader)
                    if (propertySchema == null) {
                        throw Util.unexpectedNull("propertySchema",
                            "propertySchema",
                            reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reaching here with propertySchema still null means the key never appeared.
        return ExtractionStrategy(
            propertySchema = propertySchema ?: throw Util.missingProperty("propertySchema",
                "propertySchema",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ExtractionStrategy?) {
        // A null argument throws instead of writing JSON null; nullSafe() is the stated way to
        // allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("propertySchema")
        propertySchemaAdapter.toJson(writer, value_.propertySchema)
        writer.endObject()
    }

    override fun toString(): String {
        // 40 is the text's length: a 21-character prefix, an 18-character name and a parenthesis.
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("ExtractionStrategy").append(')')
        }
    }
}
