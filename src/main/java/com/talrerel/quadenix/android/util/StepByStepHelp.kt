/*
 * Builds the current help step on demand. Each call makes a new HelpStepsFactory, which reads the
 * session's step from MainLogic.helpStep, and its content is copied into a Step. Nothing is
 * cached, so every call reflects the current helpStep and the button list passed in.
 */
package com.talrerel.quadenix.android.util

import android.content.Context
import app.configurator.buttons.ToolbarButtons
import app.support.HelpStepProvider
import app.support.HelpStepsFactory
import com.talrerel.quadenix.core.logic.main.MainLogic

/**
 * The configurator's step-by-step help: its steps as the visualization screen shows them, built
 * by [HelpStepProvider] from the buttons the screen offers.
 */
object StepByStepHelp {

    /**
     * One step: its [page] (a button's help, a photo or an animation), [title] and [text], and its
     * [index] among [stepCount] steps.
     */
    class Step(
        val page: HelpStepProvider.HelpStep,
        val title: String,
        val text: String,
        val index: Int,
        val stepCount: Int
    ) {
        companion object {
            /**
             * Copies the content field by field: description becomes text and count becomes
             * stepCount.
             */
            fun of(content: HelpStepProvider.HelpStepContent) =
                Step(content.step, content.title, content.description, content.index, content.count)
        }
    }

    /** The step the session is at, among the steps of [availableButtons]; null past the last. */
    fun current(context: Context, availableButtons: List<ToolbarButtons.ButtonId>): Step? =
        HelpStepsFactory().getStepContent(context, MainLogic.helpStep) { availableButtons }?.let { Step.of(it) }
}
