/*
 * Lifecycle hooks an activity calls on the screens it hosts, all empty by default, plus the
 * registry that turns a Destination into a screen. Each screen class puts a factory for its
 * destinations into the shared factories map. Because the factory is given the destination, one
 * class can serve several destinations and know which one it was made for, as PhotoGallery does by
 * passing it to its constructor.
 */
package app.search.panel

import app.activities.base.BaseActivity

/**
 * A screen (controller) that an activity hosts for one [Destination]: the activity makes it from
 * its visible destinations, binds it while started and hands it to its fragments through
 * `findScreen`.
 */
interface ScreenHost {
    /** Called when the hosting activity starts; the screen may use the activity until [unbind]. */
    fun bind2(activity: BaseActivity) {}

    /** Called when the hosting activity stops. */
    fun unbind() {}

    /** Called once the hosting activity has started, its fragments attached to the screen. */
    fun onActivityStarted() {}

    /** Where a screen is shown: each value names one screen of an activity. */
    enum class Destination {
        /**
         * PhotoGallery.register fills this destination's factory.
         */
        ALBUM,
        BARCODES,
        BOOKMARKS_IN_ACTIVITY,
        /**
         * isInDrawer reads only the name: this value and the others ending in _IN_DRAWER, such as
         * CATALOG_SEARCH_IN_DRAWER, give true. MULTI_CATALOG_REPLACEMENT_FOR_REPLACEMENT gives
         * false, so renaming a value changes its answer.
         */
        BOOKMARKS_IN_DRAWER,
        BOOKMARKS_IN_VISUALIZATION,
        CART_IN_ACTIVITY,
        CATALOG_DATASHEET_IN_VISUALIZATION,
        CATALOG_IN_ACTIVITY,
        CATALOG_IN_DRAWER,
        CATALOG_IN_HOME,
        CATALOG_IN_HOME_PRIMARY,
        CATALOG_IN_HOME_SECONDARY,
        CATALOG_IN_HOME_SHOWROOM,
        CATALOG_IN_VISUALIZATION,
        CATALOG_REPLACEMENT_IN_VISUALIZATION,
        CATALOG_SEARCH_IN_DRAWER,
        CHOOSER_ACCESSORIES,
        CHOOSER_ACCESSORY,
        CHOOSER_BASE_PART,
        CHOOSER_SHADE,
        CHOOSER_SHADES,
        CHOOSER_TARGETS,
        CHOOSER_THEME,
        CHOOSER_THEMES,
        COLLECTION_IN_VISUALIZATION,
        DATASHEET_IN_ACTIVITY,
        DATASHEET_IN_DRAWER,
        DATASHEET_IN_VISUALIZATION,
        DATASHEET_REPLACEMENT_IN_VISUALIZATION,
        DATASHEET_SEARCH_IN_DRAWER,
        HOME,
        MULTI_CATALOG_DATASHEET_IN_VISUALIZATION,
        MULTI_CATALOG_IN_VISUALIZATION,
        MULTI_CATALOG_REPLACEMENT_FOR_REPLACEMENT,
        MULTI_CATALOG_REPLACEMENT_IN_VISUALIZATION,
        PROJECTS_IN_ACTIVITY,
        PROJECTS_IN_DRAWER,
        RECAP_CART,
        RECAP_ONLY,
        RECAP_PROJECT,
        RECAP_PROJECT_LIST,
        RECAP_SEND,
        SENDER_IN_ACTIVITY,
        SETTINGS_IN_ACTIVITY,
        SETTINGS_IN_VISUALIZATION,
        VISUALIZATION;

        /** Whether the screen is shown in the navigation drawer (its name ends so). */
        fun isInDrawer(): Boolean = name.endsWith("_IN_DRAWER")
    }

    /**
     * The map is one plain HashMap for the whole process, and a later put for the same destination
     * replaces the earlier factory.
     */
    companion object {
        /**
         * How each destination's screen is made. The screens' classes register here, so the
         * activities need not know them; a destination with no factory has no screen.
         */
        @JvmField
        val factories: MutableMap<Destination, (Destination) -> ScreenHost> = HashMap()
    }
}
