package com.talrerel.quadenix.android.activities

import app.activities.base.VisualizationActivityBase

/**
 * The 3D configurator on a tablet (ConfiguratorDelegate.throwNotStarted picks it when `is_tablet`);
 * the manifest fixes its orientation, the screen itself is VisualizationActivityBase's.
 */
class VisualizationActivityLandscape : VisualizationActivityBase()
