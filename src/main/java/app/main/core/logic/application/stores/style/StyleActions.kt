package app.main.core.logic.application.stores.style

/**
 * What the app may ask of the style store ([AppController.getStyleStore][app.analytics2.AppController.getStyleStore]).
 * No caller in the build asks anything of it yet.
 */
interface StyleActions
