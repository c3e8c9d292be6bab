package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import app.showcase.TintableView
import app.support.AppResources
import app.support.ViewUtils
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Button applying background, tint attributes and the button font, with tints applied through the
 * custom TintableView interface.
 */
class TalrerelButton(context: Context, attributeSet: AttributeSet) :
    AppCompatButton(context, attributeSet), TintableView {

    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null

    private var textColorSet = false

    /**
     * This is where to override all styling
     */
    init {
        // Background attributes are read before tint attributes so the tint wraps the background
        // they set.
        ViewUtils.applyBackgroundAttributes(this, attributeSet)

        @Suppress("LeakingThis")
        ViewUtils.applyCommonAttributes(this, attributeSet)

        if (!isInEditMode) {
            AppResources.getTypefaceFromAttributes(
                context,
                attributeSet,
                zzds.a0(context, R.string.font_buttons)
            )?.also { typeface = it }
        }
    }

    /**
     * Custom function to set compound drawables only using their resource ids. Internally, this will also take care of applying
     * any specified tint color if set in XML.
     * @param leftDrawable is the resource id of the drawable that will go on the left of the Button's title. Set this
     * to 0 if no drawable is expected on that side.
     * @param topDrawable is the resource id of the drawable that will go on top vertically of the Button's title. Set this
     * to 0 if no drawable is expected on that side.
     * @param rightDrawable is the resource id of the drawable that will go on the right of the Button's title. Set this
     * to 0 if no drawable is expected on that side.
     * @param bottomDrawable is the resource id of the drawable that will go below vertically of the Button's title. Set this
     * to 0 if no drawable is expected on that side.
     */
    fun setCompoundDrawableResources(
        @DrawableRes leftDrawable: Int,
        @DrawableRes topDrawable: Int,
        @DrawableRes rightDrawable: Int,
        @DrawableRes bottomDrawable: Int
    ) {
        val left = ViewUtils.getDrawableCompat(context, leftDrawable)
        val top = ViewUtils.getDrawableCompat(context, topDrawable)
        val right = ViewUtils.getDrawableCompat(context, rightDrawable)
        val bottom = ViewUtils.getDrawableCompat(context, bottomDrawable)
        // Uses intrinsic bounds so drawables loaded by id are sized without manual bounds.
        setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)
    }

    override fun matchesAttributes(attributeSet: AttributeSet?): Boolean {
        // Once setTopColor has set a text color explicitly, the button no longer reports matching
        // tint attributes.
        return !textColorSet && ViewUtils.hasTintAttributes(this)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintedDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(tintList: ColorStateList?) {
        backgroundTint = tintList
        if (tintList != null) {
            // A null tint leaves the current background untouched rather than clearing an existing
            // tint.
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
            if (layoutDirection != View.LAYOUT_DIRECTION_RTL) {
                setCompoundDrawablesRelative(newLeft, newTop, newRight, newBottom)
            } else {
                // In right to left layouts the left and right drawables are swapped so start and
                // end keep their on screen side.
                setCompoundDrawablesRelative(newRight, newTop, newLeft, newBottom)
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
        // Left, top, right and bottom drawables are read back and passed through setCompoundDrawables
        // so each is re-tinted with the new list.
        compoundDrawables.also { setCompoundDrawables(it[0], it[1], it[2], it[3]) }
        refreshDrawableState()
    }

    override fun setTopColor(tintList: ColorStateList?) {
        tintList?.also {
            // Recorded so matchesAttributes stops reporting a match after an explicit text color.
            textColorSet = true
            setTextColor(it)
        }
    }
}
