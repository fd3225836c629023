/*
 * Four plain constants with no fields, told apart only by name.
 */
package com.elretia.sdk.model.internal.inapp

enum class HideType {
    HIDE_FOR_ONE_DAY,
    HIDE_FOR_SEVEN_DAYS,
    HIDE_FOREVER,
    CLOSE;
}
