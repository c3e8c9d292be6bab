/*
 * Lists the kinds of configuration view items and gives each a sort index per banner mode, which
 * ConfigurationViewItem.compareTo reads to place each kind in order.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration

/**
 * These values equal the header and item indices given to the shade and accessory entries below.
 */
const val FIRST_HEADER = 3
const val FIRST_ITEMS = 4
const val SECOND_HEADER = 6
const val SECOND_ITEMS = 7

/**
 * Kind of configuration view item, with its sort order for each [TopBannerMode].
 */
enum class ConfigurationViewType(sortIndex: Int, recapSortIndex: Int = sortIndex, bannerSortIndex: Int) {
    FURNITURE(0, bannerSortIndex = -1),
    ACCESSORY_CHOOSER(1, bannerSortIndex = 0),
    PRODUCT_CHOOSER(2, bannerSortIndex = 0),
    SHADE_HEADER(3, 6, bannerSortIndex = -1),
    SHADE(4, 7, bannerSortIndex = 1),
    SHADE_CATEGORY_CHOOSER(5, bannerSortIndex = 1),
    ACCESSORY_HEADER(6, 3, bannerSortIndex = -1),
    ACCESSORY(7, 4, bannerSortIndex = 1);

    val sorting: MutableMap<TopBannerMode, Int> = mutableMapOf()

    /**
     * Runs once per constant when the enum loads, so the accessories-first flag is read only then.
     * With the flag, ACCESSORY_HEADER (3) and ACCESSORY (4) come before SHADE_HEADER (6) and SHADE
     * (7). All three banner modes share one index.
     */
    init {
        sorting[TopBannerMode.NO_BANNER] =
            if (ModelConfiguration.areAccessoriesDisplayedBeforeShadesInRecap) recapSortIndex else sortIndex
        sorting[TopBannerMode.BANNER] = bannerSortIndex
        sorting[TopBannerMode.BANNER_MODULAR] = bannerSortIndex
        sorting[TopBannerMode.BANNER_PRODUCT_CHOOSER] = bannerSortIndex
    }

    /**
     * The non-null assertion throws for any mode that init did not fill in.
     */
    fun sortOrder(usage: TopBannerMode): Int {
        return sorting[usage]!!
    }
}
