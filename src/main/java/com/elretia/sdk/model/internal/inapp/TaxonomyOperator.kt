package com.elretia.sdk.model.internal.inapp

/**
 * Operators of an event property condition; a matcher rejects those its data type has no rule for.
 */
enum class TaxonomyOperator {
    EQUAL,
    NOT_EQUAL,
    IN,
    NOT_IN,
    IS_NULL,
    IS_NOT_NULL,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL,
}
