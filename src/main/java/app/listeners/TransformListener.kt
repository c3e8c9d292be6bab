package app.listeners

/**
 * A screen of the configurator listening to the moves of its furniture; registered in the
 * configurator's listener sets (ConfiguratorSelections.transformItems). No call is made on it yet.
 */
interface TransformListener {

    // For ConfigurationApplyLambda.kt.
    /** Told when the configuration points of a furniture are shown ([isTransforming]) or hidden. */
    fun setTransforming(isTransforming: Boolean)
}
