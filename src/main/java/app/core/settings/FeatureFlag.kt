package app.core.settings

import app.settings.AppSettings

/** The on/off settings, under the name the chooser reads them by. */
typealias FeatureFlag = AppSettings.FlagKey
