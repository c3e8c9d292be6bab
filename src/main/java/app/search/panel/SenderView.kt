/*
 * The recap screen shared by its fragments. They read the project and each configuration's
 * selection flag, register as ProgressView sub-views to hear of loading and errors, and switch
 * between the list and one configuration with selectConfiguration and close.
 */
package app.search.panel

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult

/**
 * The recap screen (RECAP_* destinations) as its sub-views (the recap's list and item fragments)
 * see it: the recapped project, its configurations with their selection, and the one shown.
 */
interface SenderView {
    /** The project recapped. */
    val project: Project

    /** The configuration whose recap is shown alone, if any. */
    val configuration: Configuration?

    /** The recapped configurations, each with whether it is selected (counted in the total). */
    val configurationSelection: Map<Configuration, Boolean>

    fun init()

    /** Registers a sub-view to tell of the recap's changes. */
    fun setSubView(view: ProgressView)

    /**
     * Undoes setSubView, so the screen stops telling that view of the recap's changes.
     */
    fun removeSubView(view: ProgressView)

    /** The sender form filled for the recap, if any. */
    val senderForm: SenderFormResult?

    /** Shows the recap of [configuration] alone. */
    fun selectConfiguration(configuration: Configuration)

    /**
     * Changes one entry of configurationSelection, which decides whether that configuration counts
     * in the total.
     */
    fun setConfigurationSelected(configuration: Configuration, selected: Boolean)

    /** Closes the recap of one configuration, back to the list. */
    fun close()
}
