/*
 * Reads and writes InAppTrackParams as a JSON object with the keys eventName and eventProperties,
 * using one Moshi adapter per field that is built once in the constructor. fromJson matches keys
 * against options and skips unknown ones. It records in a bit mask whether eventProperties
 * appeared, then builds the result through either the plain constructor or a defaults constructor
 * that is found by reflection and cached in constructorRef. toJson writes both keys in a fixed
 * order.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InAppTrackParamsJsonAdapter(moshi: Moshi) : JsonAdapter<InAppTrackParams>() {

    private val options: JsonReader.Options = JsonReader.Options.of("eventName", "eventProperties")

    private val eventNameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "eventName")

    private val eventPropertiesAdapter: JsonAdapter<Map<String, Any>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        Any::class.java), emptySet(), "eventProperties")

    @Volatile
    private var constructorRef: Constructor<InAppTrackParams>? = null

    override fun fromJson(reader: JsonReader): InAppTrackParams {
        var eventName: String? = null
        var eventProperties: Map<String, Any>? = null
        // Every bit starts set, meaning no parameter has been supplied yet. Reading
        // eventProperties clears bit 1, which turns -1 (0xFFFFFFFF) into 0xFFFFFFFD (-3).
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for eventName fails here at once, while a missing key
                // fails only after the object ends. If the key repeats, the last value wins.
                0 -> eventName = eventNameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventName", "eventName",
                    reader)
                1 -> {
                    eventProperties = eventPropertiesAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xFFFFFFFD only when eventProperties was present, even if its value was
        // null, so every argument is known and the plain constructor is enough.
        if (mask0 == 0xfffffffd.toInt()) {
            return InAppTrackParams(
                eventName = eventName ?: throw Util.missingProperty("eventName", "eventName", reader),
                eventProperties = eventProperties
            )
        } else {
            // The constructor is looked up once and then cached. Two threads may both do the
            // lookup, and each stores an equivalent constructor.
            val localConstructor: Constructor<InAppTrackParams> =
                this.constructorRef ?:
                InAppTrackParams::class.java.getDeclaredConstructor(String::class.java,
                    Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // Bit 1 is still set in the mask, so eventProperties takes its declared default. The
            // trailing null fills the marker parameter.
            return localConstructor.newInstance(
                eventName ?: throw Util.missingProperty("eventName", "eventName", reader),
                eventProperties,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: InAppTrackParams?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("eventName")
        eventNameAdapter.toJson(writer, value_.eventName)
        writer.name("eventProperties")
        eventPropertiesAdapter.toJson(writer, value_.eventProperties)
        writer.endObject()
    }

    /**
     * The capacity of 38 is 21 characters for the prefix, 16 for the type name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(38) {
        append("GeneratedJsonAdapter(").append("InAppTrackParams").append(')')
    }
}
