/*
 * Enumerates ten named data types, from scalar and date kinds to arrays.
 */
package com.elretia.sdk.model.internal.inapp

/**
 * Data type enumeration
 */
enum class DataType {
    STRING,
    INT,
    BIGINT,
    DOUBLE,
    BOOLEAN,
    DATETIME,
    OBJECT,
    DATE,
    STRING_ARRAY,
    OBJECT_ARRAY,
}
