/*
 * Image view that holds a Glide request until it has a size and then loads it into itself, with
 * the same icon and background tinting as the image button. set stores the request and tries at
 * once. onSizeChanged tries again, and detaching drops the request.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.showcase.TintableView
import app.support.ViewUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

open class TalrerelImageView(
    context: Context,
    attrs: AttributeSet
) : AppCompatImageView(context, attrs), TintableView {

    var animationEnabled = false
    /**
     * Kept after loading, so every later size change runs the same request again until detach or a
     * new set call.
     */
    private var pendingLoad: RequestBuilder<*>? = null
    private var backgroundTint: ColorStateList? = null
    private var drawableTint: ColorStateList? = null

    init {
        ViewUtils.applyCommonAttributes(this, attrs)
    }

    override fun matchesAttributes(attributeSet: AttributeSet?): Boolean = false

    private fun loadPendingRequest() {
        pendingLoad?.let {
            val width = getWidth()
            val height = getHeight()
            // Nothing loads while either side is 0, as before the first layout; a later
            // onSizeChanged to 300x200 then runs it.
            if (width > 0 && height > 0) {
                // When neither flag is set, the request goes straight into the view without an
                // explicit clear first.
                if (animationEnabled || loadWithRequestManager) {
                    // Clear the previous request on this view first
                    Glide.with(this).clear(this)
                }
                it.into(this)
            }
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        // A null tint leaves any earlier color filter in place; a stateful list uses the color for
        // the current drawable state.
        drawableTint?.run {
            if (isStateful) {
                setColorFilter(getColorForState(drawableState, defaultColor), PorterDuff.Mode.MULTIPLY)
            } else {
                setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After reattaching, an image loads again only through a new set call.
        pendingLoad = null
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        loadPendingRequest()
    }

    fun set(pendingLoad: RequestBuilder<*>) {
        this.pendingLoad = pendingLoad
        loadPendingRequest()
    }

    override fun setBackground(background: Drawable?) {
        super.setBackground(ViewUtils.tintedDrawable(background, backgroundTint, false))
    }

    override fun setBackgroundTint(backgroundTint: ColorStateList?) {
        this.backgroundTint = backgroundTint
        backgroundTint?.let { ViewUtils.refreshBackground(this, background) }
    }

    override fun setDrawableTint(list: ColorStateList?) {
        drawableTint = list
        refreshDrawableState()
    }

    override fun setTopColor(list: ColorStateList?) {
    }

    /**
     * Loads handed to [set] go through this view's own Glide request manager, which first clears
     * the request the view still holds (screens that swap photos in place: trends, home pages).
     */
    var loadWithRequestManager = false
}
