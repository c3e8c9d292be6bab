package app.analytics2

import app.settings.AppSettings

/** The on/off settings, under the name the configurator model reads them by. */
typealias FeatureFlag = AppSettings.FlagKey
