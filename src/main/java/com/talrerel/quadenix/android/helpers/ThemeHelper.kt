/*
 * Builds GradientDrawable backgrounds from the app's button styles and shapes. applyBackground
 * fills one shape with a style's colour. applyCardStyle does the same from a BackgroundOptions and
 * can stack a divider strip over the card in a LayerDrawable. Both use colorOf, which picks a
 * colour resource, and shapeOf, which turns a shape into an oval or into a rectangle with
 * density-scaled corners.
 */
package com.talrerel.quadenix.android.helpers

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.View
import androidx.core.content.ContextCompat
import app.showcase.TintableView
import com.talrerel.quadenix.android.optimumvariance.R

/** Gives views the app's themed backgrounds. */
object ThemeHelper {

    /**
     * Sets [view]'s background: a plain drawable of [shape] filled with the colour of [style]
     * (the neutral themed colour, or the opaque one).
     */
    fun applyBackground(view: View, style: TintableView.ButtonStyle, shape: TintableView.ButtonShape) {
        view.background = shapeOf(view.context, shape, ColorStateList.valueOf(ContextCompat.getColor(view.context, colorOf(style))))
    }

    /**
     * Sets the background of a card (a list item) from [options]: its shape filled with its
     * colour (or its style's), with a divider line at its top or bottom when it has one.
     */
    fun applyCardStyle(context: Context?, view: TintableView, options: BackgroundOptions) {
        // Smart cast: the view passed must also be an Android View, or this throws
        // ClassCastException.
        view as View
        val viewContext = context ?: view.context
        // An explicit options.color wins; the fill style's colour is read only when it is null.
        val fill = options.color ?: ColorStateList.valueOf(ContextCompat.getColor(viewContext, colorOf(options.fill)))
        val card = shapeOf(viewContext, options.shape, fill)
        // A divider with zero or negative height counts as absent, so the plain card is used.
        view.background = if (options.hasDivider && options.dividerHeight > 0) {
            val divider = GradientDrawable().apply {
                setColor(options.dividerColor ?: ColorStateList.valueOf(ContextCompat.getColor(viewContext, R.color.list_divider_light)))
            }
            // Layer 0 is the card and layer 1 the divider, drawn over it; the layer calls below
            // refer to these indices.
            LayerDrawable(arrayOf<Drawable>(card, divider)).apply {
                val height = options.dividerHeight
                if (options.dividerOnTop) {
                    setLayerInset(1, 0, 0, 0, 0)
                    // The divider takes only its height in pixels and sits at the top edge,
                    // instead of stretching over the whole card.
                    setLayerHeight(1, height)
                    setLayerGravity(1, android.view.Gravity.TOP)
                } else {
                    setLayerHeight(1, height)
                    setLayerGravity(1, android.view.Gravity.BOTTOM)
                }
            }
        } else {
            card
        }
    }

    /**
     * OPAQUE and THEMABLE_OPAQUE give the opaque colour; every other style, the default included,
     * falls back to the neutral one.
     */
    private fun colorOf(style: TintableView.ButtonStyle): Int = when (style) {
        TintableView.ButtonStyle.OPAQUE, TintableView.ButtonStyle.THEMABLE_OPAQUE -> R.color.buttons_background_opaque
        else -> R.color.buttons_themable_neutral_background
    }

    private fun shapeOf(context: Context, shape: TintableView.ButtonShape, color: ColorStateList): GradientDrawable {
        val density = context.resources.displayMetrics.density
        return GradientDrawable().apply {
            if (shape == TintableView.ButtonShape.OVAL) {
                this.shape = GradientDrawable.OVAL
            } else {
                this.shape = GradientDrawable.RECTANGLE
                // Radii are in dp, scaled by density: ROUNDED on a density of 2.0 gives 8 pixels,
                // and any other non-oval shape not listed gets 0.
                cornerRadius = density * when (shape) {
                    TintableView.ButtonShape.SLIGHTLY_ROUNDED -> 2f
                    TintableView.ButtonShape.ROUNDED -> 4f
                    TintableView.ButtonShape.ROUNDER -> 8f
                    else -> 0f
                }
            }
            this.color = color
        }
    }

    /**
     * How a card is drawn: its style and shape, a colour that replaces the style's, a divider
     * line (its colour, height in pixels, at the top or the bottom) and the padding unit of its
     * content.
     */
    class BackgroundOptions {
        var fill: TintableView.ButtonStyle = TintableView.ButtonStyle.DEFAULT_STYLE
        var shape: TintableView.ButtonShape = TintableView.ButtonShape.DEFAULT_SHAPE
        var color: ColorStateList? = null
        var hasDivider: Boolean = false
        var dividerOnTop: Boolean = false
        var dividerColor: ColorStateList? = null
        var dividerHeight: Int = 0
        var padding: Int = 0
    }
}
