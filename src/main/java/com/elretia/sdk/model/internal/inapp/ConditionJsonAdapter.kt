/*
 * Reads and writes Condition as a JSON object with the keys eventFilter and propertyConditions,
 * using one Moshi adapter per field that is built once in the constructor. fromJson skips unknown
 * keys, rejects a null or missing eventFilter, and records in a bit mask whether
 * propertyConditions appeared. If it appeared, the primary constructor is called directly.
 * Otherwise a reflectively found defaults constructor, cached in constructorRef, applies the
 * declared default. toJson writes both keys in a fixed order.
 */
package com.elretia.sdk.model.internal.inapp

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ConditionJsonAdapter(moshi: Moshi) : JsonAdapter<Condition>() {

    private val options: JsonReader.Options = JsonReader.Options.of("eventFilter", "propertyConditions")

    private val eventFilterAdapter: JsonAdapter<EventFilter> = moshi.adapter(EventFilter::class.java,
        emptySet(), "eventFilter")

    /**
     * The nested parameterized type makes each inner JSON array a list of EventPropertyCondition.
     */
    private val propertyConditionsAdapter: JsonAdapter<List<List<EventPropertyCondition>>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
        Types.newParameterizedType(List::class.java, EventPropertyCondition::class.java)), emptySet(),
        "propertyConditions")

    @Volatile
    private var constructorRef: Constructor<Condition>? = null

    override fun fromJson(reader: JsonReader): Condition {
        var eventFilter: EventFilter? = null
        var propertyConditions: List<List<EventPropertyCondition>>? = null
        // The mask starts as -1 with every bit set. Reading propertyConditions clears bit 1, which
        // leaves 0xFFFFFFFD.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> eventFilter = eventFilterAdapter.fromJson(reader) ?: throw Util.unexpectedNull("eventFilter",
                    "eventFilter", reader)
                1 -> {
                    propertyConditions = propertyConditionsAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This is true only when propertyConditions was present. An explicit JSON null then passes
        // straight through as null.
        if (mask0 == 0xfffffffd.toInt()) {
            return Condition(
                eventFilter = eventFilter ?: throw Util.missingProperty("eventFilter", "eventFilter", reader),
                propertyConditions = propertyConditions
            )
        } else {
            // The constructor is cached after the first lookup. Concurrent first calls may each
            // look it up and store equivalent constructors.
            val localConstructor: Constructor<Condition> = this.constructorRef ?: Condition::class.java.getDeclaredConstructor(
                EventFilter::class.java, List::class.java, Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // Bit 1 is still set, so propertyConditions takes its default of null. An absent key
            // and a null one therefore produce equal Condition objects.
            return localConstructor.newInstance(eventFilter ?: throw Util.missingProperty("eventFilter", "eventFilter",
                    reader),
                propertyConditions, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Condition?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("eventFilter")
        eventFilterAdapter.toJson(writer, value_.eventFilter)
        writer.name("propertyConditions")
        propertyConditionsAdapter.toJson(writer, value_.propertyConditions)
        writer.endObject()
    }

    /**
     * The capacity of 31 is 21 characters for the prefix, 9 for the type name and 1 for the
     * closing parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("Condition").append(')')
    }
}
