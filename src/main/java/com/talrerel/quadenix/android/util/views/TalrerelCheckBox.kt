package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import app.showcase.TintableView
import app.support.AppResources
import app.support.ViewUtils
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Check box applying the app's font and its colors through the custom [TintableView] interface.
 */
internal class TalrerelCheckBox(context: Context, attributeSet: AttributeSet) :
    AppCompatCheckBox(
        context,
        attributeSet
    ), TintableView {

    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null

    /**
     * This is where to override all styling
     */
    init {
        // Reads tint attributes from XML before the typeface and the text reset below.
        @Suppress("LeakingThis")
        ViewUtils.applyCommonAttributes(this, attributeSet)

        if (!isInEditMode) {
            AppResources.getTypefaceFromAttributes(
                context,
                attributeSet,
                zzds.a0(context, R.string.font_general)
            )?.also { typeface = it }
        }

        /*
         * Used to re-setup the right drawable with the correct intrinsic bounds and custom tint mode.
         * Must occur after all adjustments to the text and compound drawables.
         */
        text = text
    }

    override fun matchesAttributes(attributeSet: AttributeSet?): Boolean {
        return ViewUtils.hasTintAttributes(this)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintedDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(tintList: ColorStateList?) {
        backgroundTint = tintList
        // Only a non-null tint rebuilds the background; null just stores the value.
        if (tintList != null) {
            ViewUtils.refreshBackground(this, background)
        }
    }

    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        val newLeft = ViewUtils.tintedDrawable(left, drawableTint, true)
        val newTop = ViewUtils.tintedDrawable(top, drawableTint, true)
        val newRight = ViewUtils.tintedDrawable(right, drawableTint, true)
        val newBottom = ViewUtils.tintedDrawable(bottom, drawableTint, true)
        super.setCompoundDrawables(newLeft, newTop, newRight, newBottom)
        try {
            // Any direction other than LTR or RTL falls back to the LTR ordering.
            when (layoutDirection) {
                View.LAYOUT_DIRECTION_LTR -> setCompoundDrawablesRelative(
                    newLeft,
                    newTop,
                    newRight,
                    newBottom
                )
                View.LAYOUT_DIRECTION_RTL -> setCompoundDrawablesRelative(
                    newRight,
                    newTop,
                    newLeft,
                    newBottom
                )
                else -> setCompoundDrawablesRelative(newLeft, newTop, newRight, newBottom)
            }
        } catch (error: NoSuchMethodError) {
            try {
                setCompoundDrawablesRelative(newLeft, newTop, newRight, newBottom)
            } catch (error: NoSuchMethodError) {
                // Nothing we can do, some weird API combination ...
            }
        }
    }

    override fun setDrawableTint(tintList: ColorStateList?) {
        drawableTint = tintList
        // Re-tints the existing drawables with the new list, then refreshes so state
        // colors apply at once.
        compoundDrawables.also { setCompoundDrawables(it[0], it[1], it[2], it[3]) }
        refreshDrawableState()
    }

    override fun setTopColor(tintList: ColorStateList?) {
        tintList?.also { setTextColor(it) }
    }
}
