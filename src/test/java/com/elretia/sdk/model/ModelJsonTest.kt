/*
 * Table-driven checks of the Moshi adapter for each model. Each M entry pairs a type with a
 * complete sample JSON, its required keys and the defaults for keys that may be absent. Tests edit
 * the sample as an untyped map (drop a key, null it, add an unknown one), re-encode it and read it
 * with the type's adapter. Missing or null required keys must throw JsonDataException, absent
 * defaulted keys must equal their explicit defaults, unknown keys must be ignored, and writing
 * then reading must give back an equal value.
 */
package com.elretia.sdk.model

import app.util.JsonUtils
import app.util.parse
import com.elretia.sdk.model.internal.InAppCampaign
import com.elretia.sdk.model.internal.api.*
import com.elretia.sdk.model.internal.bridge.*
import com.elretia.sdk.model.internal.inapp.*
import com.elretia.sdk.utils.PairEntry
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Types
import org.junit.Assert.*
import org.junit.Test
import java.lang.reflect.Type

class ModelJsonTest {
    /**
     * req is split on spaces into key names. A def entry with a null value marks a key that may be
     * null, while a non-null value is what an absent key must produce.
     */
    private class M(val type: Type, val json: String, req: String, val def: Map<String, Any?> = emptyMap()) {
        val req = req.split(" ")
    }

    private val moshi = JsonUtils.moshi
    /**
     * serializeNulls keeps a key set to null as an explicit null when the map is re-encoded.
     * Without it the null tests would only test missing keys.
     */
    private val any = moshi.adapter(Any::class.java).serializeNulls()
    @Suppress("UNCHECKED_CAST")
    private fun map(json: String) = any.fromJson(json) as Map<String, Any?>
    private fun read(m: M, json: String): Any? = moshi.adapter<Any>(m.type).fromJson(json)
    /**
     * Re-encodes the edited map so the typed adapter reads real JSON.
     */
    private fun read(m: M, map: Map<*, *>) = read(m, any.toJson(map))

    private val dev = """{"push_token":"t","device_id":"d","platform":"ios","os_version":"14","model":"m","app_version":"1"}"""
    private val schema = """{"id":"s","name":"price","dataType":"INT","path":"ITEM"}"""
    /**
     * Property conditions are a list of lists, and the property schema is nested inside
     * extractionStrategy.
     */
    private val cond = """{"eventFilter":{"eventName":"buy"},"propertyConditions":[[{"extractionStrategy":""" +
        """{"propertySchema":$schema},"operator":"EQUAL","targetValues":[1]}]]}"""
    private val layout = """{"layoutType":"MODAL","layoutSubType":"FULL","orientations":["PORTRAIT"]}"""
    private val cap = """{"limit":1,"durationMinutes":60}"""
    private val trigger = """{"condition":$cond,"frequencyCap":$cap,"delayMinutes":5}"""
    private val props = """{"a":"b","n":2}"""
    private val campaign = M(InAppCampaign::class.java, """{"id":"c","layout":$layout,"triggerEventCondition":$trigger,""" +
        """"priority":"HIGH","html":"<p/>","updatedAt":"2024"}""", "id layout triggerEventCondition priority updatedAt")
    /**
     * Only name and device are required. When timestamp is absent it becomes the current time,
     * which absentDefaultedKeyTakesItsDefault checks.
     */
    private val event = M(IngestEventRequest::class.java, """{"id":"e","name":"buy","user_id":"u","device":$dev,""" +
        """"properties":$props,"timestamp":"2024-01-02T03:04:05.006Z"}""", "name device")
    private val models = listOf(
        campaign, event,
        M(UpdateProfileRequest::class.java, """{"user_id":"u","properties":$props,"device":$dev,"timestamp":"t"}""",
            "user_id device", mapOf("properties" to emptyMap<String, Any>(), "timestamp" to null)),
        M(Types.newParameterizedType(ServerResponse::class.java, IngestRes::class.java),
            """{"code":200,"message":"OK","data":{"is_success":true}}""", "code message"),
        M(IngestRes::class.java, """{"is_success":false}""", "is_success"),
        M(ServerTimeOffsetRes::class.java, """{"serverTimeOffset":12345}""", "serverTimeOffset"),
        M(InAppClickParams::class.java, """{"campaignId":"c","messageId":"m","locationId":"l","url":"u"}""",
            "campaignId messageId locationId", mapOf("url" to null)),
        M(InAppHideParams::class.java, """{"campaignId":"c","hideType":"CLOSE"}""", "campaignId", mapOf("hideType" to null)),
        M(InAppImpressionParams::class.java, """{"campaignId":"c","messageId":"m"}""", "campaignId messageId"),
        M(InAppSetUserPropertiesParams::class.java, """{"userProperties":$props}""", "userProperties"),
        M(InAppTrackParams::class.java, """{"eventName":"e","eventProperties":$props}""", "eventName",
            mapOf("eventProperties" to null)),
        M(BridgeEventReq::class.java, """{"eventName":"e","eventProperties":$props}""", "eventName eventProperties"),
        M(BridgeUserReq::class.java, """{"userId":"u","userProperties":$props}""", "userId userProperties"),
        M(EventTriggerCondition::class.java, trigger, "condition", mapOf("frequencyCap" to null, "delayMinutes" to null)),
        M(Condition::class.java, cond, "eventFilter", mapOf("propertyConditions" to null)),
        M(EventFilter::class.java, """{"eventName":"buy"}""", "eventName"),
        M(ExtractionStrategy::class.java, """{"propertySchema":$schema}""", "propertySchema"),
        M(FrequencyCap::class.java, cap, "limit durationMinutes"),
        M(Layout::class.java, layout, "layoutType layoutSubType orientations"),
        M(PropertySchema::class.java, schema, "id name dataType", mapOf("path" to null)),
        M(Types.newParameterizedType(PairEntry::class.java, String::class.java, Int::class.javaObjectType),
            """{"first":"a","second":2}""", "first second"),
    )

    private fun fails(m: M, map: Map<String, Any?>, key: String) {
        // The message names the type and key so a failure points at the entry that let it through.
        assertThrows("${m.type} $key", JsonDataException::class.java) { read(m, map) }
    }

    @Test
    fun missingRequiredKeyFails() = models.forEach { m -> m.req.forEach { fails(m, map(m.json) - it, it) } }

    @Test
    fun nullRequiredKeyFails() = models.forEach { m ->
        (m.req + m.def.filterValues { it != null }.keys).forEach { fails(m, map(m.json) + (it to null), it) }
    }

    @Test
    fun absentDefaultedKeyTakesItsDefault() {
        models.forEach { m ->
            m.def.forEach { (k, v) -> assertEquals("${m.type} $k", read(m, map(m.json) + (k to v)), read(m, map(m.json) - k)) }
        }
        // The stamped time is formatted and then parsed back, so it must lie within a minute of
        // now.
        val stamped = (read(event, map(event.json) - "timestamp") as IngestEventRequest).timestamp!!.parse()
        assertTrue(Math.abs(stamped.time - System.currentTimeMillis()) < 60_000)
    }

    @Test
    fun unknownKeysAreSkipped() = models.forEach { m ->
        val unknown = mapOf("zz" to mapOf("x" to listOf(1, null, "y")))
        assertEquals("${m.type}", read(m, m.json), read(m, unknown + map(m.json)))
    }

    @Test
    fun writeThenReadGivesTheSameValue() {
        models.forEach { m ->
            val adapter = moshi.adapter<Any>(m.type)
            // PropertySchema has no hand-written adapter: moshi-kotlin reflection stands in for it.
            if (m.type != PropertySchema::class.java) assertTrue("$adapter", "GeneratedJsonAdapter" in "$adapter")
            val value = adapter.fromJson(m.json)
            val written = adapter.toJson(value)
            // Compared as maps so key order and whitespace in the written JSON do not matter.
            assertEquals(map(m.json), map(written))
            assertEquals(value, adapter.fromJson(written))
        }
        // toMap must give the same structure as the sample JSON.
        assertEquals(map(campaign.json), (read(campaign, campaign.json) as InAppCampaign).toMap())
    }
}
