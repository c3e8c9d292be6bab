/*
 * Applies the shared attributes when constructed and routes every background through
 * ViewUtils.tintedDrawable with the stored tint. Changing the tint re-sets the current background
 * so the new tint is used. It matches no attribute set and ignores drawable and top-colour tints.
 */
package com.talrerel.quadenix.android.util.views.layouts

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.gridlayout.widget.GridLayout
import app.showcase.TintableView
import app.support.ViewUtils

/**
 * The app's GridLayout (the configurator's project menu lays its buttons in it): takes the app's
 * common attributes and tints its background like the other Talrerel layouts.
 */
class TalrerelGridLayout(
    context: Context,
    attrs: AttributeSet
) : GridLayout(context, attrs), TintableView {

    /**
     * Null until setBackgroundTint is called, so backgrounds set earlier, including any from the
     * attributes, get a null tint.
     */
    private var backgroundTint: ColorStateList? = null

    init {
        ViewUtils.applyCommonAttributes(this, attrs)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintedDrawable(background, backgroundTint, false))
    }

    /** Stores the tint, then re-sets the current background so setBackground applies it. */
    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        ViewUtils.refreshBackground(this, background)
    }

    /**
     * Always false, whatever attribute set is given.
     */
    override fun matchesAttributes(attributeSet: AttributeSet?): Boolean = false

    // A layout has no drawable tint or text colour: these setters do nothing.
    override fun setDrawableTint(list: ColorStateList?) {
    }

    override fun setTopColor(list: ColorStateList?) {
    }
}
