/*
 * Inflates and binds one datasheet button cell. create fills the label and icon, can tint the icon
 * with the theme's accent colour, and puts the click listener on the whole cell. The private
 * constructor leaves create as the only way to make one.
 */
package com.talrerel.quadenix.android.helpers.ui

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.widget.ImageViewCompat
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.BookmarkButton

/**
 * One of the datasheet's buttons (`item_datasheet_button`): an icon above its label, taking one
 * column of its row. Its icon is a [BookmarkButton], whose bookmarked state the star shows.
 */
class ButtonResources private constructor(val root: View) {
    val icon: BookmarkButton? = root.findViewById(R.id.datasheet_button_icon)
    val label: TextView = root.findViewById(R.id.datasheet_button_label)

    /** The icon, read as the bookmark toggle on the bookmark button. */
    val bookmarkButton: BookmarkButton? get() = icon

    companion object {
        /**
         * Inflates a button into [parent] (not attached: the caller adds [root]); [useAccentColor]
         * tints the icon with the theme's accent colour.
         */
        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            text: String,
            @DrawableRes imageResId: Int,
            listener: View.OnClickListener,
            useAccentColor: Boolean = false,
        ): ButtonResources {
            // Inflating with the parent but attachToRoot false gives the root the parent's layout
            // params without adding it.
            val button = ButtonResources(inflater.inflate(R.layout.item_datasheet_button, parent, false))
            button.label.text = text
            // The layout must contain the icon view; without it this throws a
            // NullPointerException.
            button.icon!!.setImageResource(imageResId)
            if (useAccentColor) {
                val value = TypedValue()
                // When the theme has no colorAccent the icon keeps its own colours; otherwise
                // value.data holds the resolved colour.
                if (parent.context.theme.resolveAttribute(android.R.attr.colorAccent, value, true)) {
                    ImageViewCompat.setImageTintList(button.icon, ColorStateList.valueOf(value.data))
                }
            }
            button.root.setOnClickListener(listener)
            return button
        }
    }
}
