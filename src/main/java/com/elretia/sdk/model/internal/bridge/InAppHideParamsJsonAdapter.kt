/*
 * Reads and writes InAppHideParams as a JSON object for Moshi. fromJson requires a non-null
 * "campaignId", accepts "hideType" as a string or null, and skips any other key. A bitmask tracks
 * whether hideType appeared. If it did, the normal constructor runs; if not, a cached reflective
 * default-argument constructor receives the mask so the class supplies its own default. toJson
 * always writes both keys.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InAppHideParamsJsonAdapter(moshi: Moshi) : JsonAdapter<InAppHideParams>() {
    /**
     * Index 0 is campaignId and 1 is hideType; -1 marks any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("campaignId", "hideType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "campaignId")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "hideType")

    /**
     * Looked up on the first use of the default path and reused after that; a racing lookup only
     * repeats the same work.
     */
    @Volatile
    private var constructorRef: Constructor<InAppHideParams>? = null

    override fun fromJson(reader: JsonReader): InAppHideParams {
        var constructorReference: Constructor<InAppHideParams>? = null
        var campaignId: String? = null
        var hideType: String? = null
        reader.beginObject()
        var mask0: Int = -1
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                0 -> {
                    campaignId = this.stringAdapter.fromJson(reader)
                    if (campaignId == null) {
                        throw Util.unexpectedNull(
                            "campaignId",
                            "campaignId",
                            reader
                        )
                    }
                }
                1 -> {
                    hideType = this.nullableStringAdapter.fromJson(reader)
                    // Clears bit 1 (value 2), the second parameter, so -1 becomes 0xfffffffd and
                    // hideType counts as supplied even if its JSON value was null.
                    mask0 = 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every defaulted parameter was present: the primary constructor can be used
        if (mask0 == 0xfffffffd.toInt()) {
            if (campaignId == null) {
                throw Util.missingProperty("campaignId", "campaignId", reader)
            } else {
                return InAppHideParams(campaignId, hideType)
            }
        } else {
            val local: Constructor<InAppHideParams>? = this.constructorRef
            if (local == null) {
                // Matches the synthetic constructor: the two values, the int mask and a marker
                // parameter.
                val localVal =
                    InAppHideParams::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                this.constructorRef = localVal
                constructorReference = localVal
            } else {
                constructorReference = local
            }
            if (campaignId == null) {
                throw Util.missingProperty("campaignId", "campaignId", reader)
            } else {
                // Without hideType the mask stays -1 and bit 1 is set, so the constructor replaces
                // the passed null with the default.
                val result: InAppHideParams? = constructorReference?.newInstance(campaignId, hideType, mask0, null)
                return result!!
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: InAppHideParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("campaignId")
        this.stringAdapter.toJson(writer, value_.campaignId)
        writer.name("hideType")
        this.nullableStringAdapter.toJson(writer, value_.hideType)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(37) {
            append("GeneratedJsonAdapter(")
            append("InAppHideParams")
            append(')')
        }
    }
}
