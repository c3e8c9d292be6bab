/*
 * ConfiguratorLogic.nextHelpStep calls updateTutorial after it advances MainLogic.helpStep.
 */
package com.talrerel.quadenix.core.logic.views

/**
 * A screen with the configurator's help: the automatic help at first use and the step-by-step
 * tutorial.
 */
interface HelpView {
    fun showAutoHelp()
    /** The tutorial's state or step changed. */
    fun updateTutorial()
}
