/*
 * Reads and writes BridgeEventReq as a JSON object whose keys are exactly the property names
 * eventName and eventProperties. Both fields are required and have no defaults, so parsing gathers
 * them in any order, skips unknown keys and then calls the constructor directly.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BridgeEventReqJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BridgeEventReq>() {
  /**
   * Positions 0 and 1 here are the values selectName hands to the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("eventName",
      "eventProperties")

  private val eventNameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "eventName")

  /**
   * A JSON null given in place of the whole map is rejected in fromJson, even though values inside
   * the map may be null.
   */
  private val eventPropertiesAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "eventProperties")

  override fun fromJson(reader: JsonReader): BridgeEventReq {
    var eventName: String? = null
    var eventProperties: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // -1 means the name is not in options; the name and its whole value are skipped, so unknown
      // nested objects do not break parsing.
      when (reader.selectName(options)) {
        0 -> {
          eventName = eventNameAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("eventName", "eventName", reader)
        }
        1 -> {
          eventProperties = eventPropertiesAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("eventProperties", "eventProperties", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent key throws missingProperty here; for example {"eventName":"open"} fails on
    // eventProperties.
    return BridgeEventReq(
        eventName = eventName ?: throw Util.missingProperty("eventName", "eventName",
            reader),
        eventProperties = eventProperties ?:
            throw Util.missingProperty("eventProperties", "eventProperties", reader)
    )
  }

  /**
   * Writes eventName first and then eventProperties; a null argument throws instead of writing
   * JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: BridgeEventReq?) {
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
   * 36 is the length of GeneratedJsonAdapter(BridgeEventReq): 21 plus 14 plus 1.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("BridgeEventReq").append(')') }
}
