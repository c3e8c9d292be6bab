/*
 * Names the two ways an option item links to furnitures, and gives the text each is stored as.
 */
package app.catalog.tasks.options

/**
 * How an option item is tied to the furnitures it applies to, as stored in the link_type column
 * of option_items: by a furniture reference or by categories.
 */
enum class OptionLinkType {
    /**
     * dbValue gives reference for this constant and category for CATEGORY.
     */
    REFERENCE,
    CATEGORY;

    /** The value kept in the cache, the constant's name in lower case. */
    fun dbValue(): String = name.lowercase()
}
