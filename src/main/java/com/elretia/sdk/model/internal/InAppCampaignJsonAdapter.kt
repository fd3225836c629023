/*
 * Reads and writes InAppCampaign as a JSON object, using delegate adapters that it takes from the
 * given Moshi when it is built. fromJson looks up each name in a fixed options table, and the
 * index it gets picks a when branch that stores the value in a local. After the object closes, it
 * builds the campaign. id, layout, triggerEventCondition, priority and updatedAt must be present
 * and non-null, while html may be absent or null. toJson writes the six names in one fixed order,
 * whatever order the input had.
 */
package com.elretia.sdk.model.internal

import com.elretia.sdk.model.internal.inapp.EventTriggerCondition
import com.elretia.sdk.model.internal.inapp.Layout
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InAppCampaignJsonAdapter(moshi: Moshi) : JsonAdapter<InAppCampaign>() {
  /**
   * The position of each name here is the index that selectName returns, so branches 0 to 5 depend
   * on this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "layout",
      "triggerEventCondition", "priority", "html", "updatedAt")

  /**
   * id, priority and updatedAt share this adapter; it is typed nullable so that each branch can
   * catch a JSON null itself.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val layoutAdapter: JsonAdapter<Layout?> = moshi.adapter<Layout>(Layout::class.java,
      emptySet(), "layout")

  private val triggerEventConditionAdapter: JsonAdapter<EventTriggerCondition?> =
      moshi.adapter<EventTriggerCondition>(EventTriggerCondition::class.java, emptySet(),
      "triggerEventCondition")

  /**
   * html is the only field that may be null, so its read is not checked.
   */
  private val htmlAdapter: JsonAdapter<String?> = moshi.adapter<String>(String::class.java,
      emptySet(), "html")

  override  fun fromJson(reader: JsonReader): InAppCampaign {
    var id: String? = null
    var layout: Layout? = null
    var triggerEventCondition: EventTriggerCondition? = null
    var priority: String? = null
    var html: String? = null
    var updatedAt: String? = null
    reader.beginObject()
    // A repeated key simply overwrites the earlier local, so the last value wins.
    while (reader.hasNext()) {
      // selectName returns the matching index in options, or -1 for a name that is not listed.
      when (reader.selectName(options)) {
        0 -> {
          id = stringAdapter.fromJson(reader)
          // An explicit "id": null fails here with unexpectedNull, which is a different error from
          // a missing id.
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        1 -> {
          layout = layoutAdapter.fromJson(reader)
          if (layout == null) {
            throw Util.unexpectedNull("layout", "layout", reader)
          }
        }
        2 -> {
          triggerEventCondition = triggerEventConditionAdapter.fromJson(reader)
          if (triggerEventCondition == null) {
            throw Util.unexpectedNull("triggerEventCondition", "triggerEventCondition", reader)
          }
        }
        3 -> {
          priority = stringAdapter.fromJson(reader)
          if (priority == null) {
            throw Util.unexpectedNull("priority", "priority", reader)
          }
        }
        4 -> {
          html = htmlAdapter.fromJson(reader)
        }
        5 -> {
          updatedAt = stringAdapter.fromJson(reader)
          if (updatedAt == null) {
            throw Util.unexpectedNull("updatedAt", "updatedAt", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue consumes a whole nested object or array, so unknown fields of any shape are
          // ignored.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing fields are checked in argument order, so {"id":"a"} fails on layout before the later
    // fields are looked at.
    return InAppCampaign(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        layout = layout ?: throw Util.missingProperty("layout", "layout", reader),
        triggerEventCondition = triggerEventCondition
            ?: throw Util.missingProperty("triggerEventCondition", "triggerEventCondition", reader),
        priority = priority ?: throw Util.missingProperty("priority", "priority", reader),
        html = html,
        updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader)
    )
  }

  override  fun toJson(writer: JsonWriter, value_: InAppCampaign?) {
    // Nullable values have to go through nullSafe(), which handles null before this method runs.
    if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("layout")
    layoutAdapter.toJson(writer, value_.layout)
    writer.name("triggerEventCondition")
    triggerEventConditionAdapter.toJson(writer, value_.triggerEventCondition)
    writer.name("priority")
    stringAdapter.toJson(writer, value_.priority)
    writer.name("html")
    htmlAdapter.toJson(writer, value_.html)
    writer.name("updatedAt")
    stringAdapter.toJson(writer, value_.updatedAt)
    writer.endObject()
  }

  override  fun toString(): String {
    // The capacity of 35 is exactly the length of GeneratedJsonAdapter(InAppCampaign): 21 + 13 + 1
    // characters.
    return buildString(35) {
      append("GeneratedJsonAdapter(").append("InAppCampaign").append(')')
    }
  }
}
