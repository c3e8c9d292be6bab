package com.talrerel.quadenix.android.util.views

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import app.showcase.TintableView
import app.support.AppResources
import app.support.ViewUtils
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Auto-complete text field that restores the system UI visibility saved at creation
 * once editing ends (done action, focus loss or back key), and forwards editor actions
 * to an external [TextView.OnEditorActionListener].
 */
class TalrerelAutoCompleteEditText internal constructor(
    context: Context
) : AppCompatAutoCompleteTextView(context), TextView.OnEditorActionListener,
    TintableView {
    private var editorActionListener: TextView.OnEditorActionListener? = null
    /**
     * System UI visibility of the activity window when this view was created.
     */
    private val savedUiVisibility = if (context is Activity) {
        // Read once here; later changes to the window's flags are overwritten by
        // restoreUiVisibility.
        context.window.decorView.systemUiVisibility
    } else null
    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null

    init {
        // This view stays the registered listener so done actions always restore visibility before
        // the external listener runs.
        super.setOnEditorActionListener(this)

        // Suggestions appear after a single typed character.
        threshold = 1
        @Suppress("LeakingThis")
        ViewUtils.applyCommonAttributes(this, null)

        if (!isInEditMode) {
            AppResources.getTypefaceFromAttributes(
                context,
                null,
                zzds.a0(context, R.string.font_general)
            )?.also { typeface = it }
        }

        /*
         * Used to re-setup the right drawable with the correct intrinsic bounds and custom tint mode.
         * Must occur after all adjustments to the text and compound drawables.
         */
        text = text
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            restoreUiVisibility()
        }

        // Returns false when no external listener is set, so default IME handling still applies.
        return editorActionListener?.onEditorAction(v, actionId, event) ?: false
    }

    override fun onDetachedFromWindow() {
        ViewUtils.releaseTint(this)
        restoreUiVisibility()

        super.onDetachedFromWindow()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (!focused) {
            restoreUiVisibility()
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key release counts, so one press restores the flags once rather than on
        // both down and up.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                restoreUiVisibility()
            }
        }
        return super.onKeyPreIme(keyCode, event)
    }

    /**
     * Stores the listener that [onEditorAction] forwards to; this view itself stays
     * registered as the actual editor action listener.
     */
    override fun setOnEditorActionListener(externalListener: TextView.OnEditorActionListener) {
        editorActionListener = externalListener
    }

    /**
     * Restores the saved system UI visibility on the topmost view of the hierarchy.
     */
    fun restoreUiVisibility() {
        savedUiVisibility?.let { visibility ->
            var root: ViewParent? = parent
            // Walks up while the parent is still a View, stopping at the topmost View below the
            // non-View root.
            while (root != null && root.parent is View) root = root.parent
            // A detached view has no parent, so the flags go on this view itself.
            val view = if (root == null) this else root as View
            view.systemUiVisibility = visibility
        }
    }

    override fun matchesAttributes(attributeSet: AttributeSet?): Boolean {
        return ViewUtils.hasTintAttributes(this)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintedDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(tintList: ColorStateList?) {
        backgroundTint = tintList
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
        // NoSuchMethodError is caught on platforms lacking the relative drawable methods.
        try {
            if (layoutDirection != View.LAYOUT_DIRECTION_RTL) {
                setCompoundDrawablesRelative(newLeft, newTop, newRight, newBottom)
            } else {
                // In right to left layouts start is on the right, so left and right are swapped to
                // keep them in place on screen.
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

        compoundDrawables.apply {
            // Reapplies the current drawables so they are tinted with the new list.
            setCompoundDrawables(this[0], this[1], this[2], this[3])
        }
        refreshDrawableState()
    }

    override fun setTopColor(tintList: ColorStateList?) {
        tintList?.also { setTextColor(it) }
    }
}
