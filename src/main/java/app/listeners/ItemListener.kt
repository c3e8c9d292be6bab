package app.listeners

/**
 * A screen of the configurator listening to its items; registered in the configurator's
 * listener sets (ConfiguratorSelections.actionItems). No call is made on it yet.
 */
interface ItemListener
