/*
 * Lists the furniture search's fields in the order their hints are looked up.
 */
package com.talrerel.quadenix.core.model.enums.furniture

/**
 * The predefined fields of the furniture search. `CatalogFragment` picks each field's hint by
 * ordinal (collection, x, y and z dimensions, name, provider, reference, search), so the order
 * matters.
 */
enum class SearchField {
    COLLECTION,
    /** Width, on the furnitures' x column. */
    LONGITUDE,
    /** Height, on the furnitures' y column. */
    LATITUDE,
    /** Depth, on the furnitures' z column. */
    DEPTH,
    NAME,
    PROVIDER,
    /** The reference. */
    SIMPLE,
    /** Every indexed text at once. */
    FULL_TEXT;

    /**
     * SIMPLE searches only the reference, while SIMPLE_SEARCH is another name for FULL_TEXT, so
     * the two names look alike but search different things.
     */
    companion object {
        // The catalog's simple search box searches every text.
        @JvmField val SIMPLE_SEARCH = FULL_TEXT
    }
}
