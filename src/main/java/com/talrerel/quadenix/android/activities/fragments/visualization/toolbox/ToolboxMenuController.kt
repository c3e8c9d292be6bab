/*
 * Keeps the last menu asked for and toggles the menu views found in the given containers, so the
 * same controller can show that menu again after its views are set up anew. show makes the chosen
 * menu visible with a fade, or instantly, and hides the rest at once with no fade-out; refresh
 * shows the stored choice again without animation.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.toolbox

import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import app.configurator.buttons.ToolbarButtons
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Shows one of the configurator's toolbox menus at a time in the screen's button containers:
 * each menu is the container's child of the menu's id.
 */
class ToolboxMenuController {

    /** The menus, by the id of their view in the button containers. */
    enum class Menu(@IdRes val viewId: Int) {
        MENU_CONFIGURATOR(R.id.visualization_menu_configurator),
        MENU_END_ACTIONS(R.id.visualization_menu_end_actions),
        MENU_GENERAL(R.id.visualization_menu_general),
        CAMERA_MODES(R.id.visualization_menu_camera_modes)
    }

    /** The menu shown, null before the first. */
    var shown: Menu? = null
        private set

    /** The buttons the menus offer now, as the toolbar that fills them sets them. */
    var availableButtons: List<ToolbarButtons.ButtonId> = emptyList()

    /**
     * Shows [menu] in [containers] in place of the one shown, faded in when [animated];
     * [onShown] runs once it shows.
     */
    fun show(containers: ViewGroup, menu: Menu, animated: Boolean, onShown: (() -> Unit)?) {
        // Stored before any view is touched, so it changes even when the containers hold no view
        // for this menu.
        shown = menu
        val mode = if (animated) AnimationMode.ANIMATE else AnimationMode.INSTANT
        for (entry in Menu.values()) {
            // A menu missing from the containers is skipped; if it is the chosen one, nothing
            // shows and onShown never runs.
            val view = containers.findViewById<View>(entry.viewId) ?: continue
            if (entry == menu) {
                view.visibility = View.VISIBLE
                ViewAnimator(view, AnimationType.ALPHA_IN, null).setAnimMode(mode).apply {
                    endAction = onShown
                }.start()
            } else {
                view.visibility = View.GONE
            }
        }
    }

    /** Shows the menu shown again, without animation (the general menu at first). */
    fun refresh(containers: ViewGroup) = show(containers, shown ?: Menu.MENU_GENERAL, false, null)
}
