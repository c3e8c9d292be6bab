package app.main.core.logic.application.stores.choice

/**
 * What the app may ask of the choice store ([AppController.getChoiceStore][app.analytics2.AppController.getChoiceStore]).
 * No caller in the build asks anything of it yet.
 */
interface ChoiceActions
