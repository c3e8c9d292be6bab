package com.talrerel.quadenix.android.helpers

import android.graphics.drawable.GradientDrawable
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
        val context = view.context
        val colorRes = when (style) {
            TintableView.ButtonStyle.OPAQUE, TintableView.ButtonStyle.THEMABLE_OPAQUE -> R.color.buttons_background_opaque
            else -> R.color.buttons_themable_neutral_background
        }
        val density = context.resources.displayMetrics.density
        view.background = GradientDrawable().apply {
            if (shape == TintableView.ButtonShape.OVAL) {
                this.shape = GradientDrawable.OVAL
            } else {
                this.shape = GradientDrawable.RECTANGLE
                cornerRadius = density * when (shape) {
                    TintableView.ButtonShape.SLIGHTLY_ROUNDED -> 2f
                    TintableView.ButtonShape.ROUNDED -> 4f
                    TintableView.ButtonShape.ROUNDER -> 8f
                    else -> 0f
                }
            }
            setColor(ContextCompat.getColor(context, colorRes))
        }
    }
}
