package app.suite.shared.core.ui.dialogs

/** The action a configurator dialog runs when the user confirms it. */
interface DialogAction
