package app.analytics2

import app.settings.AppSettings

/** The numeric settings, under the name the project controller reads them by. */
typealias ConfigKey = AppSettings.NumberKey
