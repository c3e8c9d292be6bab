/*
 * Lists the sort orders of the projects list in pairs, each followed by its reverse. DATE is an
 * alias of ModifiedLatest, the first entry.
 */
package com.talrerel.quadenix.core.model.enums.project

/**
 * How the projects list is sorted. The setting is stored by ordinal and `ProjectFragment` labels
 * each one by ordinal (date, name, price, each followed by its reverse), so the order and the
 * count matter.
 */
@Suppress("EnumEntryName")
enum class ProjectSorting {
    ModifiedLatest,
    ModifiedOldest,
    CreatedLatest,
    CreatedOldest,
    Custom,
    CustomReverse;

    companion object {
        // The default sorting, by date.
        @JvmField val DATE = ModifiedLatest
    }
}
