/*
 * A tab for one chooser page, keyed by the configuration's type and an optional entry. equals and
 * hashCode ignore the configuration object itself, so a tab built from a fresh configuration still
 * matches the old tab. Its title and section are read from the current values on each call.
 */
package com.talrerel.quadenix.android.models.tabs

import app.chooser.controller.PartChooser.ChooserConfiguration
import app.chooser.controller.PartChooser.ChooserEntry
import app.chooser.controller.PartChooser.ChooserTab
import app.text.util.CommonUtils

/**
 * A tab of one chooser: the whole configuration for accessories and themes (no entry), one tab per
 * entry for shades. Tabs rebuilt from a new configuration equal the old ones of the same type and
 * entry, so the container keeps their navigations.
 */
class ChooserTabItem(val configuration: ChooserConfiguration, val entry: ChooserEntry?) :
    TabItemContent(Kind.CHOOSER) {

    /**
     * Read through on each access from the configuration this tab holds.
     */
    val type: ChooserTab
        get() = configuration.type

    /** The entry's item id, which the shades navigation opens on; null without an entry. */
    val section: Long?
        get() = entry?.itemId

    override val hasTitle: Boolean
        get() = true

    override val hasIcon: Boolean
        get() = false

    /** The entry's name when it has one, else the configuration's title. */
    override fun title(): String? = entry?.name?.takeIf { it.isNotBlank() } ?: configuration.title

    /**
     * 0 stands for no drawable; hasIcon is false for this tab.
     */
    override fun iconRes(): Int = 0

    /**
     * Compares type and entry only, and compares entry through CommonUtils.equalsNullable because
     * either side may be null.
     */
    override fun equals(other: Any?): Boolean =
        other is ChooserTabItem && other.type == type && CommonUtils.equalsNullable(other.entry, entry)

    /**
     * Hashes the same two values that equals compares, so equal tabs hash alike.
     */
    override fun hashCode(): Int = CommonUtils.combineHash(type.hashCode(), entry)
}
