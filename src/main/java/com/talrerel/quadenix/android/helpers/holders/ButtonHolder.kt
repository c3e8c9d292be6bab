/*
 * Builds a plain Button in code for an action row, with a start icon and a click action, and wraps
 * it in a ButtonHolder for the caller to add.
 */
package com.talrerel.quadenix.android.helpers.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.DrawableRes

/**
 * A labelled action button of a screen's button row (a project's details: delete, display in 3D),
 * made by [createButton]; the caller adds [button] to its row.
 */
class ButtonHolder(val button: Button)

/**
 * Makes a button for [parent]'s row showing [text] after its icon [iconId], that runs [action]
 * with the clicked view.
 */
fun createButton(
    inflater: LayoutInflater,
    parent: ViewGroup,
    text: String,
    @DrawableRes iconId: Int,
    action: (View) -> Unit,
): ButtonHolder {
    val button = Button(inflater.context)
    button.text = text
    /**
     * Relative drawables follow the layout direction, so the icon sits at the start in both
     * left-to-right and right-to-left layouts; 0 leaves the other sides empty.
     */
    button.setCompoundDrawablesRelativeWithIntrinsicBounds(iconId, 0, 0, 0)
    // Sized for the row it goes in: as wide as its text, as high as the row allows.
    button.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    button.setOnClickListener { action(it) }
    return ButtonHolder(button)
}
