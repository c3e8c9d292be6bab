package app.listeners

/**
 * A screen of the configurator listening to the moves of its furniture; registered in the
 * configurator's listener sets (ConfiguratorSelections.transformItems). No call is made on it yet.
 */
interface TransformListener
