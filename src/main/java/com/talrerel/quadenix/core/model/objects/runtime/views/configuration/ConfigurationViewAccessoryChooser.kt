/*
 * Banner row for choosing the accessory of a modular furniture. It exposes the chosen accessory's
 * name and photo and the configured chooser title. It also supplies the comparison, equality and
 * hash hooks that the ConfigurationViewItem base calls for this row kind.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.text.util.CommonUtils
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.Photo

/**
 * Row offering the choice of a modular furniture's [accessory] (the banner of a modular
 * furniture); the row shows the accessory chosen.
 */
class ConfigurationViewAccessoryChooser(
    usage: TopBannerMode,
    configuration: Configuration,
    val accessory: Accessory,
) : ConfigurationViewItem(ConfigurationViewType.ACCESSORY_CHOOSER, usage, configuration) {

    /** The accessory's name, whatever the [usage] (kept for the other rows' call form). */
    fun name(usage: ConfigurationViewItem.Usage): String = accessory.name()

    /**
     * Reads the same ModelConfiguration value as the category chooser's title.
     */
    fun title(): String = ModelConfiguration.bannerChooserTitle

    fun photo(): Photo? = accessory.photo()

    /**
     * Derived from photo() on each call, so it follows the accessory's photo at the time it is
     * asked.
     */
    fun hasPhoto(): Boolean = photo() != null

    // The part rows' comparison has no place for choosers of accessories: by name among them.
    override fun compareToInternal(other: ConfigurationViewItem): Int =
        if (other is ConfigurationViewAccessoryChooser) accessory.name().compareTo(other.accessory.name()) else 0

    /**
     * Only the accessory is compared here, which under BasePart equality means its class, id and
     * relationship; name ordering in compareToInternal is case-sensitive, unlike
     * BasePart.compareTo.
     */
    override fun equalsInternal(other: ConfigurationViewItem): Boolean =
        other is ConfigurationViewAccessoryChooser && CommonUtils.equalsNullable(accessory, other.accessory)

    /**
     * Hashes the single field that equalsInternal compares, so equal rows always get equal hashes.
     */
    override fun hashCodeInternal(): Int = CommonUtils.combineHash(0, accessory)
}
