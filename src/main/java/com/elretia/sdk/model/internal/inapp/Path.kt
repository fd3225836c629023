/*
 * Six plain constants; a PropertySchema stores one of them, or null, as its path.
 */
package com.elretia.sdk.model.internal.inapp

enum class Path {
    EVENT,
    DEVICE,
    ITEM,
    COUPON,
    CART_ITEM,
    WISH_LIST_ITEM;
}
