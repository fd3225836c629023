/*
 * Reads and writes InAppImpressionParams as a JSON object for Moshi. Both "campaignId" and
 * "messageId" are required strings. An explicit null fails while its value is read, and a key that
 * never appears fails after the object closes. Unknown keys are skipped. With no defaulted
 * parameters, the primary constructor is called directly, without a bitmask or reflection.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InAppImpressionParamsJsonAdapter(moshi: Moshi) : JsonAdapter<InAppImpressionParams>() {
    private val options: JsonReader.Options = JsonReader.Options.of("campaignId", "messageId")

    /**
     * One String adapter serves both fields, since both are non-null strings.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "campaignId")

    override fun fromJson(reader: JsonReader): InAppImpressionParams {
        var campaignId: String? = null
        var messageId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    campaignId = this.stringAdapter.fromJson(reader)
                    if (campaignId == null) {
                        throw Util.unexpectedNull("campaignId", "campaignId", reader)
                    }
                }
                1 -> {
                    messageId = this.stringAdapter.fromJson(reader)
                    if (messageId == null) {
                        throw Util.unexpectedNull("messageId", "messageId", reader)
                    }
                }
                -1 -> {
                    // Consumes the unknown name and its whole value, nested objects included, so
                    // the loop resumes at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Checked after endObject, so the order of keys in the input does not matter.
        if (campaignId == null) {
            throw Util.missingProperty("campaignId", "campaignId", reader)
        }
        if (messageId == null) {
            throw Util.missingProperty("messageId", "messageId", reader)
        }
        return InAppImpressionParams(campaignId, messageId)
    }

    override fun toJson(writer: JsonWriter, value_: InAppImpressionParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("campaignId")
            this.stringAdapter.toJson(writer, value_.campaignId)
            writer.name("messageId")
            this.stringAdapter.toJson(writer, value_.messageId)
            writer.endObject()
        }
    }

    override fun toString(): String {
        return buildString(43) {
            append("GeneratedJsonAdapter(")
            append("InAppImpressionParams")
            append(')')
        }
    }
}
