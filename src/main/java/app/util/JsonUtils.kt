/*
 * Shares one Moshi instance with reflective Kotlin class support, plus ready adapters for strings,
 * longs and booleans. Its helpers turn any conversion failure into IllegalArgumentException.
 * Callers pass either one of these adapters or one from moshi.adapter.
 */
package app.util

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object JsonUtils {
    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java)

    val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java)

    val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java)

    fun <T> String.deserialize(adapter: JsonAdapter<T>): T {
        // A parse error is printed and mapped to null, so it is handled the same way as a literal
        // JSON null: the input "null" also throws.
        val result = try {
            adapter.fromJson(this)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        // The message embeds the whole input text.
        return result ?: throw IllegalArgumentException("Failed to deserialize JSON: $this")
    }

    fun <T> serialize(value: T, adapter: JsonAdapter<T>): String {
        val json: String? = try {
            adapter.toJson(value)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        return json ?: throw IllegalArgumentException("Failed to serialize object: $value")
    }
}
