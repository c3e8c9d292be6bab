package app.main.core.logic.application.stores.cart

/**
 * The application-wide cart recap store, made once by `AppController`.
 */
class CartRecap : CartRecapActions
