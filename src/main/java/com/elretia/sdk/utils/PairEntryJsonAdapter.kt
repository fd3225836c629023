/*
 * A Moshi adapter for PairEntry that reads and writes a JSON object with "first" and "second"
 * keys. It delegates each value to an adapter resolved from the two given type arguments.
 */
package com.elretia.sdk.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Type

class PairEntryJsonAdapter<K, V>(moshi: Moshi, types: Array<out Type>) : JsonAdapter<PairEntry<K, V>>() {

  init {
    // Moshi passes one Type for each type parameter, so exactly two are needed to find the K and V
    // adapters.
    require(types.size == 2) {
      "TypeVariable mismatch: Expecting 2 types for generic type variables [K, V], but received ${types.size}"
    }
  }

  /**
   * selectName returns 0 for "first", 1 for "second" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("first", "second")

  private val firstAdapter: JsonAdapter<K> = moshi.adapter(types[0], emptySet(), "first")

  private val secondAdapter: JsonAdapter<V> = moshi.adapter(types[1], emptySet(), "second")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("PairEntry").append(')')
     }

  override fun fromJson(reader: JsonReader): PairEntry<K, V> {
    var first: K? = null
    var second: V? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for either field throws, because neither K nor V may be null.
        0 -> first = firstAdapter.fromJson(reader) ?: throw Util.unexpectedNull("first", "first",
            reader)
        1 -> second = secondAdapter.fromJson(reader) ?: throw Util.unexpectedNull("second",
            "second", reader)
        -1 -> {
          // Unknown keys and their values are skipped, so extra fields in the input are ignored.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key missing from the object throws only after the whole object has been read. If a key
    // appears twice, its last value wins.
    return PairEntry<K, V>(
        first = first ?: throw Util.missingProperty("first", "first", reader),
        second = second ?: throw Util.missingProperty("second", "second", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PairEntry<K, V>?) {
    if (value_ == null) {
      // This adapter does not accept null. Wrapping it with nullSafe() writes JSON null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("first")
    firstAdapter.toJson(writer, value_.first)
    writer.name("second")
    secondAdapter.toJson(writer, value_.second)
    writer.endObject()
  }
}
