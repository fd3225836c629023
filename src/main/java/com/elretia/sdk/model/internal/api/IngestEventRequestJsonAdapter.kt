/*
 * Converts IngestEventRequest to and from a JSON object with the keys id, name, user_id, device,
 * properties and timestamp, and hands each value to a Moshi adapter. fromJson accepts keys in any
 * order, skips unknown ones and requires a non-null name and device. A bit mask records whether
 * timestamp appeared. If it did not, a defaults constructor is found by reflection and cached in
 * constructorRef, so IngestEventRequest fills in its own default.
 */
package com.elretia.sdk.model.internal.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class IngestEventRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<IngestEventRequest>() {
    /**
     * The indices here must match the when branches in fromJson, and selectName returns -1 for
     * keys not in this list.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "user_id",
        "device", "properties", "timestamp")

    /**
     * Shared by id, user_id and timestamp, and all three accept JSON null.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "id")

    private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "name")

    private val deviceAdapter: JsonAdapter<DeviceReq> = moshi.adapter(DeviceReq::class.java,
        emptySet(), "device")

    private val propertiesAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
        Any::class.java), emptySet(), "properties")

    @Volatile
    private var constructorRef: Constructor<IngestEventRequest>? = null

    /**
     * Capacity 40 is exact: 21 prefix characters, 18 for IngestEventRequest and one closing
     * parenthesis.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("IngestEventRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): IngestEventRequest {
        var id: String? = null
        var name: String? = null
        var userId: String? = null
        var device: DeviceReq? = null
        var properties: Map<String, Any>? = null
        var timestamp: String? = null
        // All bits start set, and only bit 5 is ever cleared, which stands for timestamp, the
        // sixth constructor parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    id = stringAdapter.fromJson(reader)
                }
                1 -> {
                    name = nameAdapter.fromJson(reader)
                    // An explicit JSON null for name fails here, while an absent name fails after
                    // the loop as a missing property.
                    if (name == null) {
                        throw Util.unexpectedNull("name", "name", reader)
                    }
                }
                2 -> {
                    userId = stringAdapter.fromJson(reader)
                }
                3 -> {
                    device = deviceAdapter.fromJson(reader)
                    if (device == null) {
                        throw Util.unexpectedNull("device", "device", reader)
                    }
                }
                4 -> {
                    properties = propertiesAdapter.fromJson(reader)
                }
                5 -> {
                    timestamp = stringAdapter.fromJson(reader)
                    // Bit 5 is cleared even when the value is JSON null, so an explicit null
                    // timestamp is passed as null instead of the default.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // Example: when timestamp is seen, -1 and 0xffffffdf gives 0xffffffdf, so the plain
        // constructor runs; when it is unseen, mask0 stays -1 and the else branch runs.
        if (mask0 == 0xffffffdf.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return IngestEventRequest(
                id = id,
                name = name ?: throw Util.missingProperty("name", "name", reader),
                userId = userId,
                device = device ?: throw Util.missingProperty("device", "device", reader),
                properties = properties,
                timestamp = timestamp
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<IngestEventRequest> = this.constructorRef ?:
            IngestEventRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, DeviceReq::class.java,
                    Map::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).apply {
                // Cached so later calls skip getDeclaredConstructor, though concurrent first calls
                // may each do the lookup.
                this@IngestEventRequestJsonAdapter.constructorRef = this
            }
            // After the six values come mask0, whose set bits choose default values, and then null
            // for the marker parameter.
            return localConstructor.newInstance(
                id,
                name ?: throw Util.missingProperty("name", "name", reader),
                userId,
                device ?: throw Util.missingProperty("device", "device", reader),
                properties,
                timestamp,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all six keys in a fixed order and passes null fields to their adapters unchanged.
     */
    override fun toJson(writer: JsonWriter, value_: IngestEventRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nameAdapter.toJson(writer, value_.name)
        writer.name("user_id")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("device")
        deviceAdapter.toJson(writer, value_.device)
        writer.name("properties")
        propertiesAdapter.toJson(writer, value_.properties)
        writer.name("timestamp")
        stringAdapter.toJson(writer, value_.timestamp)
        writer.endObject()
    }
}
