package app.support

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.drawable.DrawableCompat
import app.showcase.TintableView

/**
 * View helpers shared by the app's own widgets (the Talrerel views): tints read from layout
 * attributes and applied to backgrounds and drawables.
 */
object ViewUtils {

    // Order matters: the indices below read the typed array in this order.
    private val TINT_ATTRIBUTES = intArrayOf(android.R.attr.backgroundTint, android.R.attr.drawableTint)

    /**
     * Reads the tints every Talrerel view accepts from its layout attributes and hands them to
     * the view when it is tintable; attributes left out keep the view's own state.
     */
    @JvmStatic
    fun applyCommonAttributes(view: View, attrs: AttributeSet?) {
        if (attrs == null || view !is TintableView) return
        val a = view.context.obtainStyledAttributes(attrs, TINT_ATTRIBUTES)
        try {
            a.getColorStateList(0)?.let { view.setBackgroundTint(it) }
            a.getColorStateList(1)?.let { view.setDrawableTint(it) }
        } finally {
            a.recycle()
        }
    }

    /**
     * [drawable] tinted with [tint]; without a drawable or a tint the drawable is returned as
     * is. The drawable is mutated first so the tint does not spread to other users of the same
     * resource; [keepBounds] keeps its bounds, which compound drawables need already set.
     */
    @JvmStatic
    fun tintedDrawable(drawable: Drawable?, tint: ColorStateList?, keepBounds: Boolean): Drawable? {
        if (drawable == null || tint == null) return drawable
        val tinted = DrawableCompat.wrap(drawable.mutate())
        if (keepBounds) {
            tinted.bounds = drawable.bounds
        }
        DrawableCompat.setTintList(tinted, tint)
        return tinted
    }

    /**
     * Sets [background] on [view] again, so that a view whose setBackground tints applies its
     * current tint to it.
     */
    @JvmStatic
    fun refreshBackground(view: View, background: Drawable?) {
        view.background = background
    }
}
