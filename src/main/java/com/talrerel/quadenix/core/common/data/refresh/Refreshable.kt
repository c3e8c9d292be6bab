/*
 * A plain enum with no fields or behaviour: its values only act as keys that data changes pass to
 * the screens.
 */
package com.talrerel.quadenix.core.common.data.refresh

/**
 * The parts of the app's screens that a change of data asks to refresh (a bookmark added, a
 * project saved, the cart changed...). A screen's `refresh(vararg)` gets the ones that changed.
 */
enum class Refreshable {
    BOOKMARKS,
    CART,
    CATEGORY_CHILDREN,
    PROJECTS,
    SETTINGS,

    // For ChooserNavigation_Base: a chooser's selection, and the configured item's price.
    PART_CHOOSER_SELECTION,
    PRICE_CONFIGURABLE
}
