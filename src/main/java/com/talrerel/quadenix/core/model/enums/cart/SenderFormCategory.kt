/*
 * Groups the quote form's fields so that one mandatory flag covers every field in a group.
 */
package com.talrerel.quadenix.core.model.enums.cart

/** Groups of the store quote form's fields; each group has its own "mandatory" setting. */
enum class SenderFormCategory {
    ADDRESS,
    EMAIL,
    NAME,
    PHONE_NUMBER,
    PROJECT,
    STORE,
    ROOM,
}
