package com.talrerel.quadenix.android.activities

import app.activities.base.VisualizationActivityBase

/**
 * The 3D configurator on a phone (ConfiguratorDelegate.throwNotStarted picks it unless `is_tablet`);
 * the manifest fixes its orientation, the screen itself is VisualizationActivityBase's.
 */
class VisualizationActivityPortrait : VisualizationActivityBase()
