/*
 * Converts between a JSON object and a Layout, whose three fields are all required. Both string
 * fields share one adapter, and orientations uses a list-of-strings adapter built from a
 * parameterized type; both adapters come from Moshi at construction. Reading fills nullable locals
 * in whatever order the keys arrive and rejects JSON nulls as it meets them. After endObject it
 * reports any field it never saw, and writing emits the fields in declaration order.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LayoutJsonAdapter(moshi: Moshi) : JsonAdapter<Layout>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("layoutType", "layoutSubType", "orientations")

    /**
     * Serves both layoutType and layoutSubType; "layoutType" only labels lookup failures.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "layoutType")

    /**
     * The parameterized type keeps the String element type, which the bare List class literal
     * would lose through erasure.
     */
    private val orientationsAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(
            Types.newParameterizedType(List::class.java, String::class.java),
            emptySet(),
            "orientations"
    )

    override fun fromJson(reader: JsonReader): Layout {
        var layoutType: String? = null
        var layoutSubType: String? = null
        var orientations: List<String>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Key order in the input does not matter, since each branch fills only its own local.
            when (reader.selectName(options)) {
                0 -> {
                    layoutType = stringAdapter.fromJson(reader)
                    if (layoutType == null) {
                        throw Util.unexpectedNull("layoutType",
                            "layoutType",
                            reader)
                    }
                }
                1 -> {
                    layoutSubType = stringAdapter.fromJson(reader)
                    if (layoutSubType == null) {
                        throw Util.unexpectedNull("layoutSubType",
                            "layoutSubType",
                            reader)
                    }
                }
                2 -> {
                    orientations = orientationsAdapter.fromJson(reader)
                    if (orientations == null) {
                        throw Util.unexpectedNull("orientations",
                            "orientations",
                            reader)
                    }
                }
                -1 -> {
                    reader.skipName()
                    // Unrecognised keys are skipped along with their values rather than causing an
                    // error.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"layoutType":"a","orientations":[]} gets through the loop but throws here for
        // layoutSubType, while an empty orientations list is accepted.
        return Layout(
            layoutType = layoutType ?: throw Util.missingProperty("layoutType",
                "layoutType",
                reader),
            layoutSubType = layoutSubType ?: throw Util.missingProperty("layoutSubType",
                "layoutSubType",
                reader),
            orientations = orientations ?: throw Util.missingProperty("orientations",
                "orientations",
                reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Layout?) {
        // A null Layout is refused; nullSafe() is needed to write JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("layoutType")
        stringAdapter.toJson(writer, value_.layoutType)

        writer.name("layoutSubType")
        stringAdapter.toJson(writer, value_.layoutSubType)

        writer.name("orientations")
        orientationsAdapter.toJson(writer, value_.orientations)
        writer.endObject()
    }

    override fun toString(): String {
        // 28 is 21 for the prefix, 6 for "Layout" and 1 for the parenthesis.
        return buildString(28) {
            append("GeneratedJsonAdapter(").append("Layout").append(')')
        }
    }
}
