package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.text.util.CommonUtils
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem.Usage
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Photo

/**
 * Banner entry of a modular furniture that opens the chooser of its accessories, showing the
 * accessory selected in the 3D view, if any.
 */
class ConfigurationViewAccessoryChooser internal constructor(
    usage: TopBannerMode,
    configuration: Configuration,
    val accessory: Accessory?,
) : ConfigurationViewItem(ConfigurationViewType.ACCESSORY_CHOOSER, usage, configuration) {

    /**
     * Only RECAP is supported: the selected accessory's name, or the chooser title without one.
     */
    fun name(usage: Usage): String = when (usage) {
        Usage.RECAP -> accessory?.name() ?: ModelConfiguration.bannerAccessoryChooserTitle
        else -> throw IllegalArgumentException("Unsupported usage : $usage")
    }

    fun title(): String = ModelConfiguration.bannerAccessoryChooserTitle

    fun photo(): Photo? = accessory?.photo()

    fun hasPhoto(): Boolean = photo() != null

    /**
     * A banner holds one accessory chooser, so there is nothing to order.
     */
    override fun compareToInternal(other: ConfigurationViewItem): Int = 0

    override fun equalsInternal(other: ConfigurationViewItem): Boolean =
        CommonUtils.equalsNullable(accessory, (other as ConfigurationViewAccessoryChooser).accessory)

    override fun hashCodeInternal(): Int = CommonUtils.combineHash(0, accessory)
}
