/*
 * Calls BooleanValueMatcher.matchesBoolean with the actual value true against lists of candidates
 * for each operator; check labels a failing case with its operator and values. EQUAL and NOT_EQUAL
 * need exactly one candidate, which may be a Boolean or a string in any letter case; IN and NOT_IN
 * skip candidates that are neither.
 */
package inapp.condition

import com.elretia.sdk.model.internal.inapp.TaxonomyOperator
import com.elretia.sdk.model.internal.inapp.TaxonomyOperator.*
import org.junit.Assert.assertEquals
import org.junit.Test

class BooleanValueMatcherTest {
    private fun check(op: TaxonomyOperator, vararg cases: Pair<List<Any?>, Boolean>) = cases.forEach { (values, want) ->
        assertEquals("$op $values", want, BooleanValueMatcher().matchesBoolean(true, values, op))
    }

    @Test
    fun equalityNeedsOneBooleanValue() {
        check(EQUAL, listOf(true) to true, listOf("TrUe") to true, listOf(false) to false, listOf("x") to false,
            listOf(true, true) to false, emptyList<Any>() to false)
        check(NOT_EQUAL, listOf("FALSE") to true, listOf(true) to false, listOf("x") to false, listOf(false, false) to false)
    }

    @Test
    fun membershipSkipsNonBooleans() {
        check(IN, listOf(1, "TRUE") to true, listOf(false, "x") to false, emptyList<Any>() to false)
        // An empty list matches no IN but every NOT_IN.
        check(NOT_IN, listOf(false, "x") to true, emptyList<Any>() to true, listOf(1, "true") to false)
    }

    @Test(expected = IllegalArgumentException::class)
    fun nullChecksIgnoreValuesAndOtherOperatorsThrow() {
        // With the actual value true, the null checks answer the same whatever the candidates are.
        check(IS_NULL, listOf(null) to false, emptyList<Any>() to false)
        check(IS_NOT_NULL, listOf(null) to true, emptyList<Any>() to true)
        // Only this line may throw; the null checks above must pass first for the test to reach
        // it.
        check(GREATER_THAN, listOf(true) to false)
    }
}
