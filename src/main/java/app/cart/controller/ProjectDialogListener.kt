/*
 * Handles both buttons of one dialog. Negative finishes the hosting activity, and positive writes
 * the configurator's current project through the accessory store. The write either saves over the
 * stored project or creates one, as isUpdate decides at construction. Any other button does
 * nothing.
 */
package app.cart.controller

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import app.analytics2.AppController

/**
 * The "save" button of the configurator's project dialogs (WaitingDialogShower): saves the
 * project shown in the configurator when it is already stored ([isUpdate]), else creates it.
 * Its other button leaves the configurator.
 */
internal class ProjectDialogListener(
    private val context: Context,
    private val isUpdate: Boolean
) : (DialogInterface, Int) -> Unit {

    /**
     * context must be an Activity for the negative button, or the cast throws.
     */
    override fun invoke(dialog: DialogInterface, which: Int) {
        // The other button leaves the configurator without saving.
        if (which == DialogInterface.BUTTON_NEGATIVE) (context as Activity).finish()
        // The negative button also stops here, so leaving never saves.
        if (which != DialogInterface.BUTTON_POSITIVE) return
        val project = AppController.getInterfaceStore().getProjectStoreState().currentState.project
        val projects = AppController.getAccessoryStore()
        if (isUpdate) projects.saveProject(project) else projects.createProject(project)
    }
}
