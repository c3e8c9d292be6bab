/*
 * Runs the rating prompt condition against these preferences and returns the answer the condition
 * writes into a shared boolean holder.
 */
package app.chooser.controller

import app.configuration.accessory.PreferencesData
import app.configurator.load.RatingPromptCondition
import kotlin.jvm.internal.Ref

/**
 * Whether the rating prompt is due now (enough starts, a long enough session, its next date
 * passed); when it is, the stored counters are moved on as the prompt's condition does.
 */
fun PreferencesData.shouldShowRating(): Boolean {
    // The condition writes its answer into this holder, which stays false unless the condition
    // sets it.
    val shown = Ref.BooleanRef()
    RatingPromptCondition(shown).invoke(this)
    return shown.element
}
