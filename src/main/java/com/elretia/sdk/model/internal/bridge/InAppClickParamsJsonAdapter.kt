/*
 * Reads and writes InAppClickParams as a JSON object for Moshi. fromJson stores each known key,
 * rejects an explicit null for the three required strings, skips unknown keys, and after the
 * object closes checks that every required field arrived. A bitmask records whether "url" was
 * seen. If it was, the primary constructor runs; if not, a reflective default-argument constructor
 * receives the mask so the class fills url with its own default. That constructor is looked up
 * once and cached in a volatile field, and toJson always writes all four keys.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InAppClickParamsJsonAdapter(moshi: Moshi) : JsonAdapter<InAppClickParams>() {
    /**
     * Names are matched by position: selectName returns 0 to 3 in this order, or -1 for any other
     * key, so the when branches must keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("campaignId", "messageId", "locationId", "url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "campaignId")

    /**
     * A separate nullable adapter, so that "url": null is accepted and stored instead of raising
     * an error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "url")

    /**
     * Cached default-argument constructor; a race between threads only repeats the same lookup.
     */
    @Volatile
    private var constructorRef: Constructor<InAppClickParams>? = null

    override fun fromJson(reader: JsonReader): InAppClickParams {
        var constructorReference: Constructor<InAppClickParams>? = null
        var campaignId: String? = null
        var messageId: String? = null
        var locationId: String? = null
        var url: String? = null
        reader.beginObject()
        // Each set bit marks a defaulted constructor parameter as absent; starting at -1 means all
        // are absent until seen.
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
                    messageId = this.stringAdapter.fromJson(reader)
                    if (messageId == null) {
                        throw Util.unexpectedNull(
                            "messageId",
                            "messageId",
                            reader
                        )
                    }
                }
                2 -> {
                    locationId = this.stringAdapter.fromJson(reader)
                    if (locationId == null) {
                        throw Util.unexpectedNull(
                            "locationId",
                            "locationId",
                            reader
                        )
                    }
                }
                3 -> {
                    url = this.nullableStringAdapter.fromJson(reader)
                    // Clears bit 3 (value 8), the fourth parameter, so -1 becomes 0xfffffff7 and
                    // url counts as supplied, even when its JSON value was null.
                    mask0 = 0xfffffff7.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Every defaulted parameter was present: the primary constructor can be used
        if (mask0 == 0xfffffff7.toInt()) {
            // A required key that never appeared leaves its variable null, which is reported here
            // as a missing property rather than an unexpected null.
            if (campaignId == null) {
                throw Util.missingProperty("campaignId", "campaignId", reader)
            } else if (messageId == null) {
                throw Util.missingProperty("messageId", "messageId", reader)
            } else if (locationId == null) {
                throw Util.missingProperty("locationId", "locationId", reader)
            } else {
                return InAppClickParams(campaignId, messageId, locationId, url)
            }
        } else {
            val local: Constructor<InAppClickParams>? = this.constructorRef
            if (local == null) {
                // Signature of the Kotlin default-argument constructor: the four values, the int
                // mask and a marker parameter.
                val localVal = InAppClickParams::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localVal
                constructorReference = localVal
            } else {
                constructorReference = local
            }
            if (campaignId == null) {
                throw Util.missingProperty("campaignId", "campaignId", reader)
            } else if (messageId == null) {
                throw Util.missingProperty("messageId", "messageId", reader)
            } else if (locationId == null) {
                throw Util.missingProperty("locationId", "locationId", reader)
            } else {
                // With mask -1, bit 3 is set, so the constructor ignores the passed null url and
                // uses the default instead; the marker argument is null.
                val result: InAppClickParams? = constructorReference?.newInstance(campaignId, messageId, locationId, url, mask0, null)
                return result!!
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: InAppClickParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("campaignId")
        this.stringAdapter.toJson(writer, value_.campaignId)
        writer.name("messageId")
        this.stringAdapter.toJson(writer, value_.messageId)
        writer.name("locationId")
        this.stringAdapter.toJson(writer, value_.locationId)
        writer.name("url")
        this.nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(38) {
            append("GeneratedJsonAdapter(")
            append("InAppClickParams")
            append(')')
        }
    }
}
