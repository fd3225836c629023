/*
 * Decides whether a boolean condition value holds against a list of target values under a taxonomy
 * operator. matchesBoolean coerces the targets to Booleans through two local helpers: one reads a
 * single value for the equality operators, the other reads each element for the membership
 * operators. It then applies the operator, and any other operator raises IllegalArgumentException.
 */
package inapp.condition

import app.util.CalendarDate
import app.util.parse
import com.elretia.sdk.model.internal.inapp.TaxonomyOperator
import java.util.Date
import java.util.Locale

internal class BooleanValueMatcher {
    /**
     * A target that can't be coerced makes every operator false except NOT_IN, which then gives
     * true.
     */
    fun matchesBoolean(
        expected: Boolean,
        targetValues: List<Any?>,
        operator: TaxonomyOperator
    ): Boolean {
        // Generic value coercion applied with Boolean as the target type; only the Boolean branch can match.
        fun coerceSingle(): Boolean? =
            if (targetValues.size == 1) {
                // single() can't throw here because the size was just checked; an empty list or
                // one with two or more targets gives null instead.
                val o = targetValues.single()
                when (Boolean::class) {
                    String::class -> o as? String
                    Int::class -> (o as? Int) ?: (o as? Number)?.toInt()
                    Long::class -> (o as? Long) ?: (o as? Number)?.toLong()
                    // Accepts a real Boolean or a string equal to true or false ignoring case
                    // under the default locale, so "TRUE" gives true while "yes" or 1 gives null.
                    Boolean::class -> when (o) {
                        is Boolean -> o
                        is String -> when (o.lowercase(Locale.getDefault())) {
                            "true" -> true
                            "false" -> false
                            else -> null
                        }

                        else -> null
                    }

                    Double::class -> (o as? Double) ?: (o as? Number)?.toDouble()
                    Date::class -> when (o) {
                        is Date -> o
                        is Long -> Date(o)
                        is String -> o.parse()
                        else -> null
                    }

                    CalendarDate::class -> when (o) {
                        is CalendarDate -> o
                        is String -> try {
                            CalendarDate.parse(o)
                        } catch (e: Exception) {
                            null
                        }
                        else -> null
                    }

                    List::class -> if (o is List<*> && o.all { it is String }) o else null
                    else -> null
                } as Boolean?
            } else null

        // Runs the same Boolean coercion on one element at a time, for IN and NOT_IN.
        fun coerceElement(o: Any?): Boolean? = when (Boolean::class) {
            String::class -> o as? String
            Int::class -> (o as? Int) ?: (o as? Number)?.toInt()
            Long::class -> (o as? Long) ?: (o as? Number)?.toLong()
            Boolean::class -> when (o) {
                is Boolean -> o
                is String -> when (o.lowercase(Locale.getDefault())) {
                    "true" -> true
                    "false" -> false
                    else -> null
                }

                else -> null
            }

            Double::class -> (o as? Double) ?: (o as? Number)?.toDouble()
            Date::class -> when (o) {
                is Date -> o
                is Long -> Date(o)
                is String -> o.parse()
                else -> null
            }

            CalendarDate::class -> when (o) {
                is CalendarDate -> o
                is String -> try {
                    CalendarDate.parse(o)
                } catch (e: Exception) {
                    null
                }
                else -> null
            }

            List::class -> if (o is List<*> && o.all { it is String }) o else null
            else -> null
        } as Boolean?

        return when (operator) {
            // With targets ["True"] and expected true this gives true; with targets [true, false]
            // coerceSingle gives null, which never equals a Boolean, so the result is false.
            TaxonomyOperator.EQUAL -> coerceSingle() == expected

            // A null coercion makes the let give null, and null == true is false, so an unreadable
            // or multi-value target never counts as not equal.
            TaxonomyOperator.NOT_EQUAL -> coerceSingle()?.let { it != expected } == true

            // Elements that coerce to null are dropped first, so targets ["x", false] with
            // expected false match.
            TaxonomyOperator.IN -> targetValues.mapNotNull(::coerceElement).contains(expected)

            // If no element coerces, the list is empty and NOT_IN is true, as it is for an empty
            // target list.
            TaxonomyOperator.NOT_IN -> !targetValues.mapNotNull(::coerceElement).contains(expected)

            // IS_NULL and IS_NOT_NULL give fixed results that ignore both expected and the
            // targets.
            TaxonomyOperator.IS_NULL -> false

            TaxonomyOperator.IS_NOT_NULL -> true

            else -> throw IllegalArgumentException("Unsupported operator for Boolean: $operator")
        }
    }
}
