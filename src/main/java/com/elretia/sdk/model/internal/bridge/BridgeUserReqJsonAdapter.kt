/*
 * Reads and writes BridgeUserReq as a JSON object with the keys userId and userProperties, named
 * the same as the properties. Neither field has a default, so fromJson needs both keys, accepts
 * them in any order, ignores other keys and builds the object through its constructor.
 */
package com.elretia.sdk.model.internal.bridge

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BridgeUserReqJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<BridgeUserReq>() {
  /**
   * selectName returns 0 for userId and 1 for userProperties, which the when branches below rely
   * on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userId", "userProperties")

  private val userIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val userPropertiesAdapter: JsonAdapter<Map<String, Any?>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "userProperties")

  override fun fromJson(reader: JsonReader): BridgeUserReq {
    var userId: String? = null
    var userProperties: Map<String, Any?>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null value fails at once with unexpectedNull, which is kept apart from the
          // missingProperty error thrown after the loop for an absent key.
          userId = userIdAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("userId", "userId", reader)
        }
        1 -> {
          userProperties = userPropertiesAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("userProperties", "userProperties", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"userId":"u1","userProperties":{}} yields an empty map, while dropping
    // userProperties throws missingProperty.
    return BridgeUserReq(
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        userProperties = userProperties ?:
            throw Util.missingProperty("userProperties", "userProperties", reader)
    )
  }

  /**
   * Field order in the output is fixed, and a null request throws rather than being written.
   */
  override fun toJson(writer: JsonWriter, value_: BridgeUserReq?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userId")
    userIdAdapter.toJson(writer, value_.userId)
    writer.name("userProperties")
    userPropertiesAdapter.toJson(writer, value_.userProperties)
    writer.endObject()
  }

  /**
   * 35 is the length of GeneratedJsonAdapter(BridgeUserReq): 21 plus 13 plus 1.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("BridgeUserReq").append(')') }
}
