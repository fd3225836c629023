/*
 * Converts between a JSON object and an EventTriggerCondition, handing each field to an adapter
 * taken from Moshi at construction. While reading, a bitmask records which optional fields
 * appeared. If frequencyCap and delayMinutes were both present, the ordinary constructor is
 * called. Otherwise a constructor found by reflection gets the mask, so the class fills the absent
 * fields with its own defaults. condition is required on both paths, and writing always emits all
 * three names in a fixed order.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EventTriggerConditionJsonAdapter(moshi: Moshi) : JsonAdapter<EventTriggerCondition>() {
    /**
     * The position of each name here is the index that selectName returns and that the when
     * branches below match: 0 condition, 1 frequencyCap, 2 delayMinutes.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("condition", "frequencyCap", "delayMinutes")

    private val conditionAdapter: JsonAdapter<Condition> =
        moshi.adapter<Condition>(Condition::class.java, emptySet(), "condition")

    private val frequencyCapAdapter: JsonAdapter<FrequencyCap> =
        moshi.adapter<FrequencyCap>(FrequencyCap::class.java, emptySet(), "frequencyCap")

    private val delayMinutesAdapter: JsonAdapter<Int?> =
        moshi.adapter<Int?>(Int::class.javaObjectType, emptySet(), "delayMinutes")

    @Volatile
    private var constructorRef: Constructor<EventTriggerCondition>? = null

    override fun fromJson(reader: JsonReader): EventTriggerCondition {
        reader.beginObject()
        // Starts with every bit set, where a set bit means use the default; reading frequencyCap
        // clears bit 1 and reading delayMinutes clears bit 2, while condition has no bit and must
        // always be supplied.
        var mask = -1

        var condition: Condition? = null
        var frequencyCap: FrequencyCap? = null
        var delayMinutes: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    condition = conditionAdapter.fromJson(reader)
                    // A JSON null for condition fails at once, whereas frequencyCap and
                    // delayMinutes accept null without complaint.
                    if (condition == null) {
                        throw Util.unexpectedNull("condition",
                            "condition",
                            reader)
                    }
                }
                1 -> {
                    frequencyCap = frequencyCapAdapter.fromJson(reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    delayMinutes = delayMinutesAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                -1 -> {
                    // Unknown names are skipped together with their values, so extra fields do not
                    // stop parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // -1 with bits 1 and 2 cleared is -7, which means both optional fields were read.
        if (mask == -7) {
            @Suppress("SENSELESS_COMPARISON")
            if (condition == null) {
                throw Util.missingProperty("condition",
                    "condition",
                    reader)
            }

            return EventTriggerCondition(
                condition = condition,
                frequencyCap = frequencyCap,
                delayMinutes = delayMinutes
            )
        } else {
            // Example: JSON with only condition and delayMinutes leaves mask at -5, so bit 1 stays
            // set and this constructor uses frequencyCap's declared default; the parameter list is
            // the three fields, then the int mask, then the marker type.
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<EventTriggerCondition> = this.constructorRef ?:
                EventTriggerCondition::class.java.getDeclaredConstructor(
                    com.elretia.sdk.model.internal.inapp.Condition::class.java,
                    com.elretia.sdk.model.internal.inapp.FrequencyCap::class.java,
                    Int::class.javaObjectType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // Checked on this path too, so a missing condition is reported as a missing property
            // and never reaches the constructor.
            @Suppress("SENSELESS_COMPARISON")
            if (condition == null) {
                throw Util.missingProperty("condition",
                    "condition",
                    reader)
            }

            // The trailing null fills the marker parameter.
            return localConstructor.newInstance(
                condition,
                frequencyCap,
                delayMinutes,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: EventTriggerCondition?) {
        // A null top-level value is rejected rather than written; a caller that needs JSON null
        // must wrap this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("condition")
        conditionAdapter.toJson(writer, value_.condition)

        writer.name("frequencyCap")
        frequencyCapAdapter.toJson(writer, value_.frequencyCap)

        writer.name("delayMinutes")
        delayMinutesAdapter.toJson(writer, value_.delayMinutes)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 43 is the exact length of the result: 21 for the prefix, 21 for the class name
        // and 1 for the closing parenthesis.
        return buildString(43) {
            append("GeneratedJsonAdapter(").append("EventTriggerCondition").append(')')
        }
    }
}
