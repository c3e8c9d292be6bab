/*
 * Defines the calls the configurator's logic makes on the top banner: updateTopBanner pushes a new
 * banner state and, when asked, a recap to rebuild, while the recap is opened, closed or redrawn
 * separately.
 */
package com.talrerel.quadenix.core.logic.views

import app.listeners.ConfigurationListener
import com.talrerel.quadenix.core.model.objects.runtime.views.TopBannerRecap

/**
 * A screen with the configurator's top banner: the project's title, price and recap of the
 * selected furniture.
 */
interface TopBannerView {

    /** How the recap opens: inside the banner, or as a full panel. */
    enum class RecapStyle {
        BANNER,
        PANEL
    }

    /**
     * Shows the banner in [bannerState]; with [refreshRecap] the recap list is rebuilt from
     * [recap] (emptied when null).
     */
    fun updateTopBanner(bannerState: ConfigurationListener.BannerState, refreshRecap: Boolean, recap: TopBannerRecap?)
    fun openRecap(recapStyle: RecapStyle)
    fun closeRecap(recapStyle: RecapStyle)
    fun refreshRecap()
}
