package app.main.core.logic.application.stores.cart

/**
 * What the app may ask of the cart recap store ([AppController.getDataStore][app.analytics2.AppController.getDataStore]).
 * No caller in the build asks anything of it yet.
 */
interface CartRecapActions
