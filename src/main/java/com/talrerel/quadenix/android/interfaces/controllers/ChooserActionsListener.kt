/*
 * Lets a chooser controller ask its view about back navigation and tell it to redraw the action
 * buttons.
 */
package com.talrerel.quadenix.android.interfaces.controllers

/**
 * The view that shows a chooser's action buttons (back, search): the controller asks whether it
 * has a back navigation of its own and tells it when the actions' states changed.
 */
interface ChooserActionsListener {
    fun hasBackNavigation(): Boolean
    fun onActionsChanged()
}
