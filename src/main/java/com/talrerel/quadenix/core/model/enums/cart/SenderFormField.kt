/*
 * Lists the store quote form's fields. Each field is tied to the group that decides whether it is
 * required, and is flagged when it is a spinner rather than typed text. Fields in the same group,
 * such as STREET, CITY and ZIPCODE under ADDRESS, become mandatory together.
 */
package com.talrerel.quadenix.core.model.enums.cart

/** Fields of the store quote form (`StoreFormDialog`). */
enum class SenderFormField(
    /** The group whose "mandatory" setting applies to the field. */
    val category: SenderFormCategory?,
    /** Whether the field is picked from a list (a spinner) rather than typed. */
    val isPredefinedList: Boolean = false,
) {
    FIRST_NAME(SenderFormCategory.NAME),
    LAST_NAME(SenderFormCategory.NAME),
    EMAIL(SenderFormCategory.EMAIL),
    PHONE(SenderFormCategory.PHONE_NUMBER),
    STREET(SenderFormCategory.ADDRESS),
    CITY(SenderFormCategory.ADDRESS),
    ZIPCODE(SenderFormCategory.ADDRESS),
    PROJECT_NAME(SenderFormCategory.PROJECT),
    ROOM_SURFACE(SenderFormCategory.ROOM),
    // The store is chosen among the stores' mail addresses.
    STORE(SenderFormCategory.STORE, isPredefinedList = true),
    /**
     * These two share the STORE group with the spinner but are typed, since isPredefinedList keeps
     * its false default.
     */
    STORE_NAME(SenderFormCategory.STORE),
    STORE_MANAGER_NAME(SenderFormCategory.STORE),
}
