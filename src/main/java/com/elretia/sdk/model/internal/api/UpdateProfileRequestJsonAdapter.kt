/*
 * Converts UpdateProfileRequest to and from a JSON object keyed user_id, properties, device and
 * timestamp, handing each value to a per-field adapter taken from Moshi when the adapter is built.
 * Reading accepts the keys in any order and records in a bit mask which defaulted fields appeared.
 * It then calls either the plain constructor or the mask-taking constructor that applies defaults,
 * which is looked up by reflection once and then cached.
 */
package com.elretia.sdk.model.internal.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UpdateProfileRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UpdateProfileRequest>() {
  /**
   * The position of each name here is what selectName returns below, so this order must match the
   * when branches 0 to 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("user_id", "properties",
      "device", "timestamp")

  private val userIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "userId")

  private val propertiesAdapter: JsonAdapter<Map<String, Any>> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Any::class.java), emptySet(), "properties")

  private val deviceAdapter: JsonAdapter<DeviceReq> = moshi.adapter(DeviceReq::class.java,
      emptySet(), "device")

  private val timestampAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "timestamp")

  /**
   * Filled only when a defaulted field is absent; volatile so a lookup made on one thread is seen
   * by others.
   */
  @Volatile
  private var constructorRef: Constructor<UpdateProfileRequest>? = null

  override fun fromJson(reader: JsonReader): UpdateProfileRequest {
    var userId: String? = null
    var properties: Map<String, Any>? = null
    var device: DeviceReq? = null
    var timestamp: String? = null
    // Starts with all bits set; bit 1 stands for properties and bit 3 for timestamp, matching
    // their parameter positions, and a set bit tells the constructor to use that parameter's
    // default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a required field fails here with unexpectedNull, while a key
          // that never appears fails after the loop with missingProperty.
          userId = userIdAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("userId", "user_id", reader)
        }
        1 -> {
          properties = propertiesAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("properties", "properties", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          device = deviceAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("device", "device", reader)
        }
        3 -> {
          timestamp = timestampAdapter.fromJson(reader)
          // Bit 3 is cleared even when the value is JSON null, so an explicit null is kept as
          // given rather than replaced by the default.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff5 is -1 with bits 1 and 3 cleared, reached only when both properties and timestamp
    // appeared; properties is then non-null, which makes the cast below hold.
    if (mask0 == 0xfffffff5.toInt()) {
      // All parameters with defaults are set, we can use the constructor directly.
      return UpdateProfileRequest(
          userId = userId ?: throw Util.missingProperty("userId", "user_id", reader),
          properties = properties as Map<String, Any>,
          device = device ?: throw Util.missingProperty("device", "device", reader),
          timestamp = timestamp
      )
    }
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef
    // Parameters are the four fields, the int mask and the marker type, which is the shape Kotlin
    // gives the constructor that fills in default values.
    val constructor = localConstructor ?: 
        UpdateProfileRequest::class.java.getDeclaredConstructor(String::class.java,
        Map::class.java, DeviceReq::class.java, String::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // Example: JSON with only user_id and device leaves mask0 at -1, so the constructor sets
    // properties to an empty map and timestamp to null; the trailing null fills the marker slot.
    return constructor.newInstance(
          userId ?: throw Util.missingProperty("userId", "user_id", reader),
          properties,
          device ?: throw Util.missingProperty("device", "device", reader),
          timestamp,
          mask0,
          null
        )
  }

  /**
   * Writes all four names in a fixed order, whatever order they were read in; a null request is
   * rejected rather than written as JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: UpdateProfileRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("user_id")
    userIdAdapter.toJson(writer, value_.userId)
    writer.name("properties")
    propertiesAdapter.toJson(writer, value_.properties)
    writer.name("device")
    deviceAdapter.toJson(writer, value_.device)
    writer.name("timestamp")
    timestampAdapter.toJson(writer, value_.timestamp)
    writer.endObject()
  }

  /**
   * Capacity 42 is the exact length of GeneratedJsonAdapter(UpdateProfileRequest): 21 plus 20 plus
   * 1.
   */
  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("UpdateProfileRequest").append(')') }
}
