package com.talrerel.quadenix.core.model.objects.runtime.views

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory

/**
 * The rows of the banner shown over the 3D view for the selected configuration: the furniture,
 * the choosers of its banner mode and its parts, each shade followed by a category chooser when it
 * belongs to one of the two [chooserCategories].
 *
 * @param accessory accessory selected in the 3D view, shown by the accessory chooser.
 * @param rootCategory category the catalog was opened at.
 * @param onChooserCategory called with each category offered by a chooser and its shade, to fill
 * in what the chooser shows (such as the number of shades).
 */
class TopBannerRecap(
    val configuration: Configuration,
    val project: Project,
    val accessory: Accessory?,
    chooserCategories: List<ShadeCategory>,
    val rootCategory: Category?,
    onChooserCategory: ((ShadeCategory, Shade) -> Unit)?,
) {
    val mode: TopBannerMode = bannerMode(configuration)

    val items: List<ConfigurationViewItem>

    init {
        val rows = ArrayList<ConfigurationViewItem>()
        rows.addAll(ProjectRecapView.recapItems(mode, configuration))
        if (mode == TopBannerMode.BANNER_PRODUCT_CHOOSER) {
            rows.add(ConfigurationViewProductChooser(mode, configuration))
        }
        if (mode.displayAccessoryChooser) {
            rows.add(ConfigurationViewAccessoryChooser(mode, configuration, accessory))
        }
        if (mode.displayShadeCategoryChooser && chooserCategories.size >= 2) {
            rows.filterIsInstance<ConfigurationViewPart>()
                .flatMap { it.createShadeExtraView(chooserCategories, null, onChooserCategory) }
                .forEach { rows.add(it) }
        }
        rows.sort()
        items = rows
    }

    companion object {
        /**
         * The banner mode for [configuration]: no banner when the banner is off or nothing is
         * selected, the modular banner for a modular furniture, the product chooser for a
         * furniture with variants, the plain banner otherwise.
         */
        @JvmStatic
        fun bannerMode(configuration: Configuration?): TopBannerMode {
            if (configuration == null || !configuration.hasFurniture() || !ModelConfiguration.isConfiguratorBannerRecapEnabled) {
                return TopBannerMode.NO_BANNER
            }
            val furniture = configuration.furniture()
            return when {
                furniture.isModular -> TopBannerMode.BANNER_MODULAR
                furniture.hasMultipleVariants() -> TopBannerMode.BANNER_PRODUCT_CHOOSER
                else -> TopBannerMode.BANNER
            }
        }
    }
}
