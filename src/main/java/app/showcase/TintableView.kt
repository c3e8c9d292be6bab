/*
 * Declares tint setters for a view's top color, background and drawable, each taking a color state
 * list or null, and a check against an attribute set. It also lists the named button shapes and
 * styles as plain enum constants with no attached data.
 */
package app.showcase

import android.content.res.ColorStateList
import android.util.AttributeSet

interface TintableView {
    fun setTopColor(color: ColorStateList?)
    fun setBackgroundTint(color: ColorStateList?)
    fun setDrawableTint(color: ColorStateList?)
    fun matchesAttributes(attrs: AttributeSet?): Boolean

    enum class ButtonShape {
        DEFAULT_SHAPE,
        OVAL,
        SLIGHTLY_ROUNDED,
        ROUNDED,
        ROUNDER
    }

    enum class ButtonStyle {
        AMBER,
        CANCEL,
        CANCEL_STRONGER,
        DARKER,
        DEFAULT_STYLE,
        DIMMED,
        NO_OVERRIDE,
        OPAQUE,
        OPAQUE_INVERSE,
        SPLASHSCREEN_CANCEL,
        SPLASHSCREEN_THEMABLE_NEUTRAL,
        THEMABLE_DEFAULT,
        THEMABLE_NEUTRAL,
        THEMABLE_NEUTRAL_OUTLINE,
        THEMABLE_OPAQUE,
        THEMABLE_VISUALIZATION,
        VALIDATE,
        WHITE_TRANSLUSCENT,
    }
}
