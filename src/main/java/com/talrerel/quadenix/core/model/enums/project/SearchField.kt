/*
 * Lists the projects search's fields. The companion names are aliases of the same constants, so
 * CUSTOM_TAG is CUSTOM_TAGS and keeps ordinal 1.
 */
package com.talrerel.quadenix.core.model.enums.project

/**
 * The predefined fields of the projects search. `ProjectData` checks the price field by its
 * ordinal (3), so the order matters.
 */
enum class SearchField {
    CUSTOMER,
    CUSTOM_TAGS,
    NAME,
    PRICE,
    USER_LOGIN;

    companion object {
        // Names the projects repository uses for the same fields.
        @JvmField val CUSTOMER_NAME = CUSTOMER
        @JvmField val CUSTOM_TAG = CUSTOM_TAGS
        @JvmField val PROJECT_NAME = NAME
    }
}
