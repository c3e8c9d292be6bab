/*
 * An icon-only tab of kind MAIN_MENU. Two instances are equal when shadesOnly matches, so a
 * rebuilt tab matches its old one.
 */
package com.talrerel.quadenix.android.models.tabs

import com.talrerel.quadenix.android.optimumvariance.R

/**
 * The main tab the container puts first when there is neither a themes nor a targets tab: an
 * icon only. [shadesOnly] when the target takes no accessories.
 */
class AllTabItem(val shadesOnly: Boolean) : TabItemContent(Kind.MAIN_MENU) {

    override val hasTitle: Boolean
        get() = false

    override val hasIcon: Boolean
        get() = true

    override fun title(): String? = null

    override fun iconRes(): Int = R.drawable.ic_visualization

    /**
     * Equality and hash both use shadesOnly alone, which keeps them consistent in hash sets and
     * maps.
     */
    override fun equals(other: Any?): Boolean = other is AllTabItem && other.shadesOnly == shadesOnly

    override fun hashCode(): Int = shadesOnly.hashCode()
}
