package com.talrerel.quadenix.android.activities

import app.activities.base.VisualizationActivityBase
import app.cart.controller.MainScreenFragment
import app.search.panel.ScreenHost

/**
 * The 3D configurator on a tablet (ConfiguratorDelegate.throwNotStarted picks it when `is_tablet`);
 * the manifest fixes its orientation, the screen itself is VisualizationActivityBase's.
 */
class VisualizationActivityLandscape : VisualizationActivityBase() {

    // The configurator's screen is made by ScreenHost's registry, registered before onCreate looks it up.
    init {
        ScreenHost.factories[ScreenHost.Destination.VISUALIZATION] = { destination -> MainScreenFragment(destination) }
    }
}
