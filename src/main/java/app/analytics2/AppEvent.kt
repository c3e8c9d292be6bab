package app.analytics2

/** The app events tracked through [Analytics.trackAppEvent], under the name the project steps import. */
typealias AppEvent = AnalyticsSink.AppEvent
