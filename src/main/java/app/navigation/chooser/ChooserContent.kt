/*
 * Describes one chooser page as a serializable navigation item: a display mode plus an optional
 * section index, item id and filter. Given a shade search state, it resolves its section, then its
 * category within that section's root category.
 */
package app.navigation.chooser

import app.chooser.controller.PartChooser
import app.configurator.presenter.ConfigOpenRequest
import app.navigation.NavigationFragmentFactory.NavigationItem
import app.search.panel.ShadeChooser
import app.text.util.CommonUtils
import java.io.Serializable

class ChooserContent(
        val displayMode: DisplayMode,
        val sectionId: Long? = null,
        private val itemId: Long? = null,
        val filter: ConfigOpenRequest? = null
) : NavigationItem, Serializable {
    var position: Int? = null

    /**
     * A category with sub-categories opens as CATEGORIES_OF_SECTION, any other as
     * ITEMS_OF_CATEGORY; the category's currentId becomes the item id and the filter stays null.
     */
    constructor(sectionId: Long, category: PartChooser.ChooserCategory) : this(
            if (category.hasSubCategories()) {
                DisplayMode.CATEGORIES_OF_SECTION
            } else {
                DisplayMode.ITEMS_OF_CATEGORY
            },
            sectionId,
            category.currentId)

    /** Resolves itself into a [PartChooser.ChooserGroup].  */
    fun resolveSection(origin: ShadeChooser.ShadeSearchState): PartChooser.ChooserGroup? {
        // sectionId is an index into shadeFilters: null means the first entry, and an index past
        // the end, or an empty list, gives null rather than an exception.
        return if (sectionId == null) {
            origin.shadeFilters.firstOrNull()
        } else origin.shadeFilters.getOrNull(sectionId.toInt())
    }

    /** Resolves itself into a [PartChooser.ChooserCategory].  */
    fun resolveCategory(origin: ShadeChooser.ShadeSearchState): PartChooser.ChooserCategory? {
        // Without an item id no lookup is made; with one, a missing section or root category also
        // gives null.
        return if (itemId == null) {
            null
        } else resolveSection(origin)?.rootCategory?.findById(itemId)
    }

    // Only the display mode, section and item take part in equality; filter and position do not.
    override fun equals(other: Any?): Boolean {
        if (other is ChooserContent) {
            if (!CommonUtils.equalsNullable(displayMode, other.displayMode)) {
                return false
            }
            if (!CommonUtils.equalsNullable(sectionId, other.sectionId)) {
                return false
            }
            return CommonUtils.equalsNullable(itemId, other.itemId)
        }
        return false
    }

    override fun hashCode(): Int {
        // Hashes the same three fields equals compares, in a fixed order, so equal items hash
        // alike.
        return CommonUtils.combineHash(CommonUtils.combineHash(CommonUtils.combineHash(0, displayMode), sectionId), itemId)
    }

    fun isSearchable() = false

    /**
     * A missing item id reads as -1, which is what the chooser tags show.
     */
    fun getItemId() = itemId ?: -1L

    /**
     * A mode representing how this item should be displayed.
     */
    enum class DisplayMode(@get:JvmName("displaysSearchResults") val displaysSearchResults: Boolean) {
        /**
         * The JvmName lets Java call displaysSearchResults() in place of the default getter name;
         * CATEGORIES_OF_SECTION, CONFIGURABLE_TARGETS and TABLET are the modes marked false.
         */
        ALL_ITEMS_WITH_SECTIONS(true), SPRINGBOARD_ITEMS(true), CATEGORIES_OF_SECTION(false), ITEMS_OF_CATEGORY(true), CONFIGURABLE_TARGETS(false),
        // For Chooser_Container: the tablet pages, whose guidance shows the page title first.
        TABLET(false), SEARCH_RESULTS_TABLET(true);
    }
}
