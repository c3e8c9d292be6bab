/*
 * Builds what the banner over the 3D view needs for one configuration. bannerMode checks the
 * furniture and then each of its category ancestors to pick a TopBannerMode. That choice is
 * computed once into mode when the recap is built. items, by contrast, is rebuilt on every read
 * from the configuration's current shades, and each shade is wrapped in a ConfigurationViewPart
 * that carries that fixed mode. The remaining fields are handed in by the caller and only stored
 * here, including onShadeCategoryChosen for the banner to call back.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory

/**
 * The recap shown in the banner over the 3D view for the one selected [configuration] of
 * [project]: the accessory being placed, the shade categories the banner offers, the root
 * category of the current catalog, and what to do when a shade category is chosen for a shade.
 * [bannerMode] tells which banner, if any, a configuration gets.
 */
class TopBannerRecap(
    val configuration: Configuration,
    val project: Project,
    val accessory: Accessory?,
    val shadeCategories: List<ShadeCategory>,
    val rootCategory: Category?,
    val onShadeCategoryChosen: (ShadeCategory, Shade) -> Unit,
) {
    /** The banner this recap is shown in. */
    val mode: TopBannerMode = bannerMode(configuration)

    companion object {
        /**
         * No banner without a furniture; the modular banner (with its accessory chooser) for a
         * modular furniture; the product chooser banner when the furniture sits in one of the
         * categories named by `ModelConfiguration.bannerCategoriesForChooser` (at any level);
         * the plain banner otherwise.
         */
        @JvmStatic
        fun bannerMode(configuration: Configuration?): TopBannerMode {
            // A null configuration and one without furniture both give NO_BANNER. This check must
            // come first because furniture() is only read once hasFurniture() is true.
            if (configuration == null || !configuration.hasFurniture()) return TopBannerMode.NO_BANNER
            val furniture = configuration.furniture()
            if (furniture.isModular) return TopBannerMode.BANNER_MODULAR
            val chooserCategories = ModelConfiguration.bannerCategoriesForChooser
            var category = furniture.parent
            // Walks from the furniture's own category up through each parent until a null parent
            // ends the loop, and the first match wins. Example: for a furniture in Kitchen > Tall
            // units with chooser list ["tall units"], the first step matches ignoring case and
            // returns BANNER_PRODUCT_CHOOSER.
            while (category != null) {
                // category!! is needed because a captured var cannot be smart-cast inside the
                // lambda; the loop condition has already checked that it is not null.
                if (chooserCategories.any { it.equals(category!!.name, ignoreCase = true) }) {
                    return TopBannerMode.BANNER_PRODUCT_CHOOSER
                }
                category = category.parent
            }
            return TopBannerMode.BANNER
        }
    }

    // For VisualizationMainFragment.kt.
    /** The banner's recap lines: the configuration's shades, each once, as the banner shows them. */
    val items: List<com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem>
        get() = configuration.shades().values.distinct().map {
            // distinct() drops shades that are equal under BasePart.equals (same class, id and
            // relationship) before each one becomes a part row.
            com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart(mode, it, configuration)
        }
}
