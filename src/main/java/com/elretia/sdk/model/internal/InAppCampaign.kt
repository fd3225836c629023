/*
 * Holds one in-app campaign with value equality over all six fields, a hash that matches it and a
 * readable string form. toMap turns the campaign into a generic map by writing it to JSON with the
 * adapter from JsonUtils' Moshi and then reading that JSON back with a plain Moshi map adapter.
 */
package com.elretia.sdk.model.internal

import app.util.JsonUtils
import com.elretia.sdk.model.internal.inapp.EventTriggerCondition
import com.elretia.sdk.model.internal.inapp.Layout
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * With generateAdapter set to true, Moshi looks for a class named InAppCampaignJsonAdapter to read
 * and write this type.
 */
@JsonClass(generateAdapter = true)
class InAppCampaign(
        val id: String,
        val layout: Layout,
        val triggerEventCondition: EventTriggerCondition,
        val priority: String,
        val html: String?,
        val updatedAt: String
) {
    /**
     * Fields are checked in declaration order, and the first difference ends the check; html is
     * nullable, so two null values count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            other !is InAppCampaign -> false
            id != other.id -> false
            layout != other.layout -> false
            triggerEventCondition != other.triggerEventCondition -> false
            priority != other.priority -> false
            html != other.html -> false
            updatedAt != other.updatedAt -> false
            else -> true
        }
    }

    /**
     * This uses the same six fields as equals, so equal campaigns get equal hashes; a null html
     * adds 0 before the next multiply by 31.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + layout.hashCode()
        result = 31 * result + triggerEventCondition.hashCode()
        result = 31 * result + priority.hashCode()
        result = 31 * result + (html?.hashCode() ?: 0)
        result = 31 * result + updatedAt.hashCode()
        return result
    }

    // Serializes this campaign to JSON and reads it back as a generic map; empty map on failure.
    fun toMap(): Map<*, *> {
        return try {
            val adapter = JsonUtils.moshi.adapter(InAppCampaign::class.java)
            val json = JsonUtils.serialize(this, adapter)
            // This fresh Moshi has no custom adapters, so JSON numbers come back as Double and
            // nested objects as maps; a JSON null result turns into an empty map.
            Moshi.Builder().build().adapter(Map::class.java).fromJson(json)
                    ?: emptyMap<Any, Any>()
        } catch (error: Exception) {
            emptyMap<Any, Any>()
        }
    }

    override fun toString(): String {
        // An absent html prints as the text null.
        return "InAppCampaign(id=${id}, layout=${layout}, triggerEventCondition=${triggerEventCondition}, priority=${priority}, html=${html}, updatedAt=${updatedAt})"
    }
}
