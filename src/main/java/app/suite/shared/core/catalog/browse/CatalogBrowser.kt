package app.suite.shared.core.catalog.browse

/** Opens the catalog from the configurator; handed out by a configurator implementation. */
interface CatalogBrowser
