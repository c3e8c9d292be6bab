/*
 * Extends the material text input with tinting and a saved window system UI visibility that is put
 * back whenever editing ends. When built from an Activity it records the decor view's
 * systemUiVisibility. Losing focus, releasing back, the done or null IME action, and detaching all
 * call restoreSystemUiVisibility to reapply it at the top of the view tree. The view registers
 * itself as its own editor action listener and forwards to whatever listener a caller sets. On
 * focus loss it hands the current text to an optional callback.
 */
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
import com.google.android.gms.internal.measurement.zzds
import com.google.android.material.textfield.TextInputEditText
import com.talrerel.quadenix.android.optimumvariance.R
import app.showcase.TintableView
import app.support.AppResources
import app.support.ViewUtils

open class TalrerelEditText
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) :
    TextInputEditText(context, attrs), TintableView, TextView.OnEditorActionListener {

    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null
    private var delegateEditorActionListener: TextView.OnEditorActionListener? = null
    private var editTextListener: ((Context, String) -> Unit)? = null
    // Null when the view was not created with an Activity context, in which case every restore
    // call does nothing.
    private var savedSystemUiVisibility: Int? = null

    init {
        init(context, attrs)
    }

    fun init(context: Context, attributeSet: AttributeSet?) {
        if (context is Activity) {
            val window = context.window
            savedSystemUiVisibility = window.decorView.systemUiVisibility
        }
        // Goes through super because this class's own setOnEditorActionListener only stores a
        // delegate, so the view itself stays registered and can restore visibility before
        // forwarding.
        super.setOnEditorActionListener(this)
        ViewUtils.applyPrimaryAttributes(this, attributeSet)
        ViewUtils.applyCommonAttributes(this, attributeSet)
        if (!isInEditMode) {
            AppResources.getTypefaceFromAttributes(
                    this.context,
                    attributeSet,
                    zzds.a0(context, R.string.font_general)
            )?.let { setTypeface(it) }
        }
        setText(text)
    }

    override fun matchesAttributes(attributeSet: AttributeSet?): Boolean = ViewUtils.hasTintSupport(this)

    fun restoreSystemUiVisibility() {
        savedSystemUiVisibility?.let { visibility ->
            // Walk up to the topmost parent that is still a view
            var view: ViewParent? = parent
            // Stops at the first ancestor whose own parent is not a View, usually the window root;
            // with no parent at all the loop never runs and the visibility is set on this view.
            while (view?.parent is View) {
                view = view?.parent
            }
            (view as View? ?: this).systemUiVisibility = visibility
        }
    }

    override fun onDetachedFromWindow() {
        ViewUtils.releaseResources(this)
        restoreSystemUiVisibility()
        super.onDetachedFromWindow()
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            restoreSystemUiVisibility()
        }
        // With no delegate set the action is reported as not handled.
        return delegateEditorActionListener?.onEditorAction(v, actionId, event) ?: false
    }

    override fun onFocusChanged(
        focused: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        if (!focused) {
            restoreSystemUiVisibility()
            // A null text becomes an empty string, so the callback always receives a non-null
            // value, and only when focus is lost.
            text?.toString().orEmpty().let {
                editTextListener?.invoke(context, it)
            }
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the release of back counts, so one press restores once rather than on both down and
        // up.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            restoreSystemUiVisibility()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintedDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        // A null tint is stored but nothing is redrawn, so the old tint stays until setBackground
        // runs again.
        backgroundTint?.let { ViewUtils.refreshBackground(this, background) }
    }

    override fun setCompoundDrawables(
        left: Drawable?,
        top: Drawable?,
        right: Drawable?,
        bottom: Drawable?
    ) {
        val tintLeft = ViewUtils.tintedDrawable(left, drawableTint, true)
        val tintTop = ViewUtils.tintedDrawable(top, drawableTint, true)
        val tintRight = ViewUtils.tintedDrawable(right, drawableTint, true)
        val tintBottom = ViewUtils.tintedDrawable(bottom, drawableTint, true)

        super.setCompoundDrawables(
                tintLeft,
                tintTop,
                tintRight,
            tintBottom)

        try {
            // The relative setter takes start and end, so under RTL left and right are swapped to
            // keep each drawable on its physical side. For example, a left icon becomes the end
            // drawable, which RTL places on the left.
            if (layoutDirection != View.LAYOUT_DIRECTION_RTL)
                setCompoundDrawablesRelative(tintLeft, tintTop, tintRight, tintBottom)
            else
                setCompoundDrawablesRelative(tintRight, tintTop, tintLeft, tintBottom)
        } catch ( exception: NoSuchMethodError ) {
            try {
                setCompoundDrawablesRelative(tintLeft, tintTop, tintRight, tintBottom)
            } catch ( _exception: NoSuchMethodError ) {

            }
        }
    }

    override fun setDrawableTint(drawableTint: ColorStateList?) {
        this.drawableTint = drawableTint
        // compoundDrawables holds left, top, right, bottom; passing them back through
        // setCompoundDrawables re-tints them with the new tint.
        compoundDrawables.let { setCompoundDrawables(it[0], it[1], it[2], it[3]) }
        refreshDrawableState()
    }

    fun setEditTextListener(listener: ((Context, String) -> Unit)?) {
        editTextListener = listener
    }

    override fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        delegateEditorActionListener = listener
    }

    override fun setTopColor(list: ColorStateList?) {
        list?.let { setTextColor(it) }
    }
}
