package app.main.core.logic.application.stores.choice

/**
 * The application-wide store of the user's choices, made once by `AppController`.
 */
class ChoiceStore : ChoiceActions
