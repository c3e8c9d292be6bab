/*
 * Represents the product-chooser entry of a configuration view and supplies its banner title,
 * schematic photo and recap name. Every instance compares as 0, reports equal to any item given to
 * equalsInternal and hashes to 0. These type-specific checks therefore never tell two such items
 * apart.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem.Usage
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode

class ConfigurationViewProductChooser internal constructor(
    usage: TopBannerMode,
    configuration: Configuration
) : ConfigurationViewItem(
    ConfigurationViewType.PRODUCT_CHOOSER,
    usage,
    configuration
) {
    override fun compareToInternal(other: ConfigurationViewItem): Int {
        return 0
    }

    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        return true
    }

    fun hasPhoto(): Boolean {
        return photo() != null
    }

    /**
     * Only RECAP is supported; any other usage throws IllegalArgumentException.
     */
    fun name(usage: Usage): String {
        when (usage) {
            Usage.RECAP -> return configuration.name()
            else -> throw IllegalArgumentException("Unsupported usage : $usage")
        }
    }

    /**
     * Uses the configuration's schematic photo rather than its main photo, and hasPhoto is true
     * only when it is non-null.
     */
    fun photo(): String? {
        return configuration.schematicPhoto()
    }

    fun title(): String {
        return ModelConfiguration.bannerProductChooserTitle
    }

    override fun hashCodeInternal(): Int {
        return 0
    }
}
