package app.main.core.logic.application.stores.style

/**
 * The application-wide style store, made once by `AppController`.
 */
class StyleStore : StyleActions
