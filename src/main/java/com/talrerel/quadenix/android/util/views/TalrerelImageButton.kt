/*
 * Image button whose icon and background can be tinted. The icon tint is a color filter set on
 * every drawable state change, and the background tint is applied through ViewUtils whenever the
 * background is set or refreshed.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import app.showcase.TintableView
import app.support.ViewUtils

class TalrerelImageButton(
    context: Context,
    attrs: AttributeSet
) : AppCompatImageButton(context, attrs), TintableView {

    private var drawableTint: ColorStateList? = null
    private var backgroundTint: ColorStateList? = null

    init {
        ViewUtils.applyCommonAttributes(this, attrs)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // With a null tint nothing is set, so a filter from an earlier tint stays. A stateful list
        // picks the color for the current state, such as pressed, falling back to its default
        // color.
        drawableTint?.run {
            if (isStateful) {
                setColorFilter(getColorForState(drawableState, defaultColor), PorterDuff.Mode.MULTIPLY)
            } else {
                setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY)
            }
        }
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintedDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        // Refreshes even when the tint is null, so clearing it also re-applies the background.
        ViewUtils.refreshBackground(this, background)
    }

    override fun setDrawableTint(list: ColorStateList?) {
        drawableTint = list
        // Triggers drawableStateChanged, which applies the new tint.
        refreshDrawableState()
    }

    override fun matchesAttributes(attributeSet: AttributeSet?): Boolean = false

    override fun setTopColor(list: ColorStateList?) {
    }
}
