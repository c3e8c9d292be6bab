package app.suite.shared.assets.loading

/** An asset (image, video...) loaded for the configurator by its implementation. */
interface Asset
