/*
 * Groups view helpers used by the app's widgets and screens. Tint helpers read backgroundTint,
 * drawableTint or the theme's colorPrimary from styled attributes and pass them to views that
 * implement TintableView, recycling each typed array they obtain. The show and hide animations
 * (fade, collapse, expand, slide) all follow one shape. INSTANT mode sets the end state at once.
 * Any other mode starts a property or value animator, and the private EndListener calls a single
 * onEnd that settles visibility and layout size before running the caller's end action. The
 * remaining helpers run an action once a view is laid out and handle the keyboard, HTML text,
 * rounded backgrounds and image cells.
 */
package app.support

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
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
        // Without attributes there is nothing to read, and a view that is not tintable has nowhere
        // to put a tint, so in both cases no typed array is obtained at all.
        if (attrs == null || view !is TintableView) return
        val a = view.context.obtainStyledAttributes(attrs, TINT_ATTRIBUTES)
        // The typed array is recycled in finally, so it goes back even when a tint setter throws.
        try {
            // Each tint is handled on its own: a layout giving only android:drawableTint reaches
            // setDrawableTint alone, and the background tint is not touched.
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
        // Both nulls return the very object passed in, without wrapping it.
        if (drawable == null || tint == null) return drawable
        // DrawableCompat.wrap gives a drawable that accepts setTintList on every API level the
        // library supports; the mutate call comes before it so that the wrapper tints a private
        // copy.
        val tinted = DrawableCompat.wrap(drawable.mutate())
        if (keepBounds) {
            // The original's bounds are copied onto the result for callers that place it with
            // setCompoundDrawables, which draws a drawable at the bounds it already has.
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

    // region Show and hide animations (ViewAnimator's kinds)
    // Shared rule of the out animations: a [reversed] one leaves the view VISIBLE where it ended
    // (ready to be animated back), any other hides it (GONE) at its end; a faded-out view always
    // ends hidden (a reversed one INVISIBLE, keeping its place), as at alpha 0 it would still take touches.

    /** Fades [views] in from their current alpha (from 0 when hidden) and shows them. */
    @JvmStatic
    fun alphaIn(
        mode: AnimationMode,
        duration: Long,
        interpolator: TimeInterpolator?,
        endAction: (() -> Unit)?,
        vararg views: View
    ) {
        // With no views, the end action still runs, so a caller chaining on it is not left
        // waiting.
        if (views.isEmpty()) {
            endAction?.invoke()
            return
        }
        views.forEachIndexed { index, view ->
            // Only the last view runs the end action, so it runs once.
            val onEnd = if (index == views.size - 1) endAction else null
            // A hidden view starts from alpha 0. A visible one fades from its current alpha, so a
            // fade-in that interrupts a fade-out at 0.4 climbs on from 0.4 instead of jumping.
            if (view.visibility != View.VISIBLE) {
                view.alpha = 0f
                view.visibility = View.VISIBLE
            }
            // Each view gets its own fade. Only the last view's callback carries the end action,
            // so with equal durations the action comes after all the views have finished.
            animateAlpha(view, 1f, mode, duration, interpolator) { onEnd?.invoke() }
        }
    }

    /** Fades [views] out, then hides them: GONE, or INVISIBLE when [reversed]. */
    @JvmStatic
    fun alphaOut(
        mode: AnimationMode,
        duration: Long,
        reversed: Boolean,
        interpolator: TimeInterpolator?,
        endAction: (() -> Unit)?,
        vararg views: View
    ) {
        // As in alphaIn, an empty call still runs the end action.
        if (views.isEmpty()) {
            endAction?.invoke()
            return
        }
        views.forEachIndexed { index, view ->
            val onEnd = if (index == views.size - 1) endAction else null
            // Visibility changes only at the end of the fade, so a view keeps its place and its
            // touches while it fades.
            animateAlpha(view, 0f, mode, duration, interpolator) {
                // A fade-out cut short by a fade-in (which cancels it) leaves the view shown.
                if (view.alpha == 0f) {
                    view.visibility = if (reversed) View.INVISIBLE else View.GONE
                    // A hidden view keeps full alpha, so that showing it plainly shows it.
                    view.alpha = 1f
                }
                // The end action runs even when the fade was cut short and the view stays shown.
                onEnd?.invoke()
            }
        }
    }

    /**
     * Both paths call onEnd: INSTANT calls it directly, and the timed path calls it through
     * EndListener when the animation ends or is cancelled.
     */
    private fun animateAlpha(
        view: View,
        target: Float,
        mode: AnimationMode,
        duration: Long,
        interpolator: TimeInterpolator?,
        onEnd: () -> Unit
    ) {
        if (mode == AnimationMode.INSTANT) {
            // INSTANT skips the timed fade. The ALPHA animator that ViewAnimatorStore returns is
            // cancelled instead of started, and then alpha is set straight to the target.
            ViewAnimatorStore.animateProperty(view, ViewAnimatorStore.AnimatedProperty.ALPHA, target).cancel()
            view.alpha = target
            onEnd()
            return
        }
        // The fade starts from the view's current alpha, not from 0 or 1, so a fade that reverses
        // another midway carries on from where the first one stopped.
        val animator = ViewAnimatorStore.animateProperty(
            view, ViewAnimatorStore.AnimatedProperty.ALPHA, view.alpha, target
        ).setDuration(duration)
        // Without an interpolator, the animator keeps its default one.
        interpolator?.let { animator.interpolator = it }
        // EndListener guards onEnd, so the view's visibility and the caller's action are settled
        // once per fade.
        animator.addListener(EndListener(onEnd))
        animator.start()
    }

    /**
     * Shrinks [view] to nothing along [orientation] (0 height, 1 width); unless [reversed] it is
     * then hidden. Its layout size is given back at the end, so that it shows at its own size
     * again.
     */
    @JvmStatic
    fun collapse(
        view: View,
        orientation: Int,
        mode: AnimationMode,
        duration: Long,
        reversed: Boolean,
        interpolator: TimeInterpolator?,
        endAction: (() -> Unit)?
    ) {
        val params = view.layoutParams
        // The layout size, for example WRAP_CONTENT or 120 px, is captured before animating,
        // because each frame overwrites params.height or params.width with pixel values. A view
        // without layout params counts as WRAP_CONTENT, but setLayoutSize then leaves it alone.
        val layoutSize = if (params == null) ViewGroup.LayoutParams.WRAP_CONTENT else layoutSize(params, orientation)
        // The same onEnd closes both the instant path and the animated path, so visibility and
        // layout size end up the same either way.
        val onEnd: () -> Unit = {
            if (!reversed) {
                view.visibility = View.GONE
            }
            setLayoutSize(view, orientation, layoutSize)
            endAction?.invoke()
        }
        // A view that is not VISIBLE has nothing on screen to shrink, so it is settled at once. It
        // becomes GONE unless the collapse is reversed; a reversed one leaves an INVISIBLE view
        // INVISIBLE.
        if (mode == AnimationMode.INSTANT || view.visibility != View.VISIBLE) {
            onEnd()
            return
        }
        // The shrink starts from the drawn size in pixels: orientation 0 reads the height, and
        // every other value reads the width.
        val from = if (orientation == 0) view.height else view.width
        animateSize(view, orientation, from, 0, duration, interpolator, onEnd)
    }

    /**
     * Shows [view] growing along [orientation] (0 height, 1 width) to its content's size, or,
     * with [noContent], to the room its parent gives it whatever its content.
     */
    @JvmStatic
    fun expand(
        view: View,
        orientation: Int,
        mode: AnimationMode,
        duration: Long,
        noContent: Boolean,
        interpolator: TimeInterpolator?,
        endAction: (() -> Unit)?
    ) {
        val params = view.layoutParams
        // Captured as in collapse, so that onEnd can put back WRAP_CONTENT, MATCH_PARENT or the
        // fixed size once the pixel frames are done.
        val layoutSize = if (params == null) ViewGroup.LayoutParams.WRAP_CONTENT else layoutSize(params, orientation)
        // Visibility is remembered before the next line makes the view VISIBLE, because a view
        // that was already shown is not animated.
        val wasShown = view.visibility == View.VISIBLE
        view.visibility = View.VISIBLE
        val onEnd: () -> Unit = {
            setLayoutSize(view, orientation, layoutSize)
            endAction?.invoke()
        }
        // Whether instant or already shown, the view only has its layout size put back before the
        // end action runs.
        if (mode == AnimationMode.INSTANT || wasShown) {
            onEnd()
            return
        }
        // A parent that is not a View, such as the root of the window, gives a room of 0.
        val parent = view.parent as? View
        // The room is the parent's inner size. For example, a parent 800 px high with 16 px of
        // padding at the top and the bottom gives 768.
        val room = if (parent == null) 0 else if (orientation == 0) {
            parent.height - parent.paddingTop - parent.paddingBottom
        } else {
            parent.width - parent.paddingLeft - parent.paddingRight
        }
        // The target is the parent's room for noContent or MATCH_PARENT. A fixed size is kept as
        // it is, so 200 stays 200. WRAP_CONTENT is measured: MATCH_PARENT is -1 and WRAP_CONTENT
        // is -2, which is why layoutSize >= 0 singles out fixed sizes.
        val target = if (noContent || layoutSize == ViewGroup.LayoutParams.MATCH_PARENT) {
            room
        } else if (layoutSize >= 0) {
            layoutSize
        } else {
            // A WRAP_CONTENT view is measured at most the room along the animated axis, or without
            // a bound when the room is 0.
            val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val bounded = if (room > 0) View.MeasureSpec.makeMeasureSpec(room, View.MeasureSpec.AT_MOST) else unspecified
            if (orientation == 0) {
                // For a height, the width is capped at the parent's full width (its padding is not
                // taken off), so text that wraps measures about as it will when laid out.
                val width = if (parent != null && parent.width > 0) {
                    View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.AT_MOST)
                } else unspecified
                view.measure(width, bounded)
                view.measuredHeight
            } else {
                // For a width, the height is left unbounded.
                view.measure(bounded, unspecified)
                view.measuredWidth
            }
        }
        // The size is set to 0 before the animator starts, so the first frame does not show the
        // view at full size.
        setLayoutSize(view, orientation, 0)
        animateSize(view, orientation, 0, target, duration, interpolator, onEnd)
    }

    /**
     * Orientation 0 means height, and every other value means width, as in the rest of this
     * object.
     */
    private fun layoutSize(params: ViewGroup.LayoutParams, orientation: Int): Int =
        if (orientation == 0) params.height else params.width

    private fun setLayoutSize(view: View, orientation: Int, size: Int) {
        // A view without layout params is skipped, so collapse and expand change only its
        // visibility.
        val params = view.layoutParams ?: return
        if (orientation == 0) params.height = size else params.width = size
        // Assigning the params back is what requests a new layout; changing the field alone would
        // not.
        view.layoutParams = params
    }

    /**
     * Each frame writes the current pixel size into the layout params through setLayoutSize. When
     * the animation ends or is cancelled, EndListener hands over to onEnd, which puts the original
     * layout size back.
     */
    private fun animateSize(
        view: View,
        orientation: Int,
        from: Int,
        to: Int,
        duration: Long,
        interpolator: TimeInterpolator?,
        onEnd: () -> Unit
    ) {
        // ofInt steps in whole pixels, for example from 300 down to 0 over the duration.
        val animator = ValueAnimator.ofInt(from, to).setDuration(duration)
        interpolator?.let { animator.interpolator = it }
        animator.addUpdateListener { setLayoutSize(view, orientation, it.animatedValue as Int) }
        animator.addListener(EndListener(onEnd))
        animator.start()
    }

    /**
     * Slides [view] off by its own height, down for a positive [direction] and up for a negative
     * one; unless [reversed] it is then hidden (INVISIBLE, keeping its place).
     */
    @JvmStatic
    fun translateVertical(
        view: View?,
        mode: AnimationMode,
        duration: Long,
        reversed: Boolean,
        direction: Int,
        interpolator: TimeInterpolator?,
        endAction: (() -> Unit)?
    ) {
        // A null view still runs the end action, so chained steps go on.
        if (view == null) {
            endAction?.invoke()
            return
        }
        // The target is direction times height. With a height of 200, direction 1 ends at 200
        // (below) and -1 at -200 (above); direction 0 ends in place.
        translate(view, ViewAnimatorStore.AnimatedProperty.TRANSLATION_Y, view.translationY,
            (direction * view.height).toFloat(), mode, duration, reversed, interpolator, endAction)
    }

    /**
     * Slides [view] off by its own width, right for a positive [direction] and left for a
     * negative one; unless [reversed] it is then hidden (INVISIBLE, keeping its place).
     */
    @JvmStatic
    fun translateHorizontal(
        view: View?,
        mode: AnimationMode,
        duration: Long,
        reversed: Boolean,
        direction: Int,
        interpolator: TimeInterpolator?,
        endAction: (() -> Unit)?
    ) {
        if (view == null) {
            endAction?.invoke()
            return
        }
        // The target is direction times width. With a width of 360, direction -1 ends at -360
        // (left) and 2 at 720.
        translate(view, ViewAnimatorStore.AnimatedProperty.TRANSLATION_X, view.translationX,
            (direction * view.width).toFloat(), mode, duration, reversed, interpolator, endAction)
    }

    /**
     * The slide starts from the view's current translation, so a slide that interrupts another
     * continues from where the first one stopped.
     */
    private fun translate(
        view: View,
        property: ViewAnimatorStore.AnimatedProperty,
        from: Float,
        to: Float,
        mode: AnimationMode,
        duration: Long,
        reversed: Boolean,
        interpolator: TimeInterpolator?,
        endAction: (() -> Unit)?
    ) {
        // A reversed slide ends with the view VISIBLE whatever it was before. Any other slide ends
        // INVISIBLE, which keeps the view's room in the layout.
        val onEnd: () -> Unit = {
            view.visibility = if (reversed) View.VISIBLE else View.INVISIBLE
            endAction?.invoke()
        }
        if (mode == AnimationMode.INSTANT) {
            // This is the same INSTANT handling as for alpha: the store's animator for this
            // property is cancelled rather than started, and the translation jumps to its target.
            ViewAnimatorStore.animateProperty(view, property, to).cancel()
            // Any property other than TRANSLATION_X is treated as TRANSLATION_Y.
            if (property == ViewAnimatorStore.AnimatedProperty.TRANSLATION_X) view.translationX = to else view.translationY = to
            onEnd()
            return
        }
        val animator = ViewAnimatorStore.animateProperty(view, property, from, to).setDuration(duration)
        interpolator?.let { animator.interpolator = it }
        animator.addListener(EndListener(onEnd))
        animator.start()
    }

    /** Runs [onEnd] once when an animation ends or is cancelled. */
    private class EndListener(private val onEnd: () -> Unit) : AnimatorListenerAdapter() {
        /**
         * done keeps onEnd to a single call per listener, whatever the animator reports.
         */
        private var done = false

        override fun onAnimationEnd(animation: Animator) {
            // Unhooking first keeps a restarted animator from calling this listener again.
            animation.removeListener(this)
            if (!done) {
                done = true
                onEnd()
            }
        }
    }

    // endregion

    /**
     * Runs [action] once [view] is laid out: at once when it already is (or when there is no
     * view), otherwise after its next layout pass.
     */
    @JvmStatic
    fun runWhenLaidOut(view: View?, action: () -> Unit) {
        // isLaidOut alone is not enough. A view laid out once but with a layout pending would run
        // the action on stale sizes, so such a view waits for the next pass.
        if (view == null || (view.isLaidOut && !view.isLayoutRequested)) {
            action()
        } else {
            onLayout(view, action)
        }
    }

    /** Runs [action] once, after the next layout pass of [view]. */
    @JvmStatic
    fun onLayout(view: View, action: () -> Unit) {
        // A global layout listener fires on every later pass of the whole tree, so the listener
        // removes itself before running the action, which then runs only once.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                action()
            }
        })
    }

    /** Hides the soft keyboard shown for [view]'s window. */
    @JvmStatic
    fun hideKeyboard(view: View?) {
        // Callers pass the activity's current focus, which is null when nothing has it.
        if (view == null) return
        // Without an input method service there is nothing to hide. Flags 0 put no condition on
        // hiding the keyboard.
        val manager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        manager?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Shows [text] in [textView], read as HTML since the messages put together for the screen
     * carry line breaks and links; `null` empties the view.
     */
    @JvmStatic
    fun setText(textView: TextView, text: String?) {
        // FROM_HTML_MODE_LEGACY separates block elements with two line breaks. A message holding a
        // literal < or & is read as markup, not shown as typed.
        textView.text = if (text == null) "" else HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    // region Members the Talrerel widgets and the screens call

    /** The drawable [resId] of [context], or null for 0 (no drawable on that side). */
    @JvmStatic
    fun getDrawableCompat(context: Context, @DrawableRes resId: Int): Drawable? =
        if (resId == 0) null else ContextCompat.getDrawable(context, resId)

    /**
     * Sets the background the layout gives [view] again through the view's own setBackground,
     * so that a tintable view wraps it in its tint.
     */
    @JvmStatic
    fun applyBackgroundAttributes(view: View, attrs: AttributeSet?) {
        // Without attributes, the background set by the view's constructor stays.
        if (attrs == null) return
        val a = view.context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.background))
        try {
            // A layout without android:background leaves the current background. The array is
            // recycled even when setting the background throws.
            a.getDrawable(0)?.let { view.background = it }
        } finally {
            a.recycle()
        }
    }

    /**
     * Tints the background of a tintable [view] with the theme's primary colour when its layout
     * gives no tint of its own (the edit fields' underline follows the app's colour).
     */
    @JvmStatic
    fun applyPrimaryAttributes(view: View, attrs: AttributeSet?) {
        // Views that are not tintable get nothing. For a tintable view, a backgroundTint in its
        // own layout wins over the theme's colour.
        if (view !is TintableView) return
        if (attrs != null) {
            val a = view.context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.backgroundTint))
            // hasValue tells an attribute given in the layout from one left out.
            val hasOwnTint = a.hasValue(0)
            a.recycle()
            if (hasOwnTint) return
        }
        // With no attributes at all, the theme's colour is applied. colorPrimary comes from the
        // context's theme, so every view under the same theme gets the same tint.
        val theme = view.context.theme.obtainStyledAttributes(intArrayOf(android.R.attr.colorPrimary))
        try {
            // A theme without colorPrimary gives null, which leaves the background untinted.
            theme.getColorStateList(0)?.let { view.setBackgroundTint(it) }
        } finally {
            theme.recycle()
        }
    }

    /** Whether [view] takes tints (a Talrerel widget). */
    @JvmStatic
    fun isTintable(view: View): Boolean = view is TintableView

    /** Whether [view] takes the tint attributes that [applyCommonAttributes] reads. */
    @JvmStatic
    fun hasTintAttributes(view: View): Boolean = isTintable(view)

    /** Whether [view] supports tints at all. */
    @JvmStatic
    fun hasTintSupport(view: View): Boolean = isTintable(view)

    /** Stops what [view] still animates, as it leaves the window. */
    @JvmStatic
    fun clearAnimations(view: View) {
        // animate().cancel() stops the view's ViewPropertyAnimator, and clearAnimation() stops its
        // view Animation: one call for each of these two animation systems.
        view.animate().cancel()
        view.clearAnimation()
    }

    /** Lets go of what [view] holds once detached: its running animations. */
    @JvmStatic
    fun releaseResources(view: View) = clearAnimations(view)

    /** Drops the tints of a tintable [view], as it leaves the window. */
    @JvmStatic
    fun releaseTint(view: View) {
        // Both tints are passed null. Views that are not tintable are left as they are.
        if (view is TintableView) {
            view.setBackgroundTint(null)
            view.setDrawableTint(null)
        }
    }

    /** Hides [view] at once (GONE). */
    @JvmStatic
    fun hide(view: View?) {
        // GONE also gives up the view's room in the layout; a null view is ignored.
        view?.visibility = View.GONE
    }

    /** Shows [view] at once, fully opaque. */
    @JvmStatic
    fun makeVisible(view: View?) {
        if (view == null) return
        // Alpha is reset as well, because a fade cut short can leave a VISIBLE view partly or
        // wholly transparent.
        view.alpha = 1f
        view.visibility = View.VISIBLE
    }

    /** Fades [view] in, as when the image it holds has loaded. */
    @JvmStatic
    fun reveal(view: View?) {
        if (view == null) return
        // The fade goes through ViewAnimator with kind ALPHA_IN and its default settings.
        ViewAnimator(view, AnimationType.ALPHA_IN).startWithOptionalDelay()
    }

    /** Redraws [view] once its image has loaded, so what it draws over the image shows. */
    @JvmStatic
    fun onImageLoaded(view: View) {
        // invalidate only schedules a redraw; no new layout is requested.
        view.invalidate()
    }

    /** Fades [textView] out, sets [text] and fades it back in. */
    @JvmStatic
    fun setTextAnimated(textView: TextView, text: CharSequence?) {
        // The fade-out is reversed, which, under the rule above, leaves the view INVISIBLE and
        // keeping its room, so the layout does not jump while the text changes.
        ViewAnimator(textView, AnimationType.ALPHA_OUT).apply {
            reversed = true
            // When this runs, the view is INVISIBLE at alpha 1, so the fade-in sees it hidden and
            // starts from 0. The new text never shows before the old one has faded; a null text
            // empties the view.
            endAction = {
                textView.text = text
                ViewAnimator(textView, AnimationType.ALPHA_IN).startWithOptionalDelay()
            }
        }.startWithOptionalDelay()
    }

    /** Runs [action] on [view] once it is laid out. */
    @JvmStatic
    fun runOnView(view: View?, action: () -> Unit) = runWhenLaidOut(view, action)

    /** Runs [listener] once [view] is laid out. */
    @JvmStatic
    fun whenLaidOut(view: View, listener: () -> Unit) = runWhenLaidOut(view, listener)

    /**
     * Rounds the chosen corners of [view]'s background by [radius]; the background becomes a
     * shape of its colour when it is not one already.
     */
    @JvmStatic
    fun applyRoundedCorners(
        view: View,
        radius: Float,
        topLeft: Boolean,
        topRight: Boolean,
        bottomRight: Boolean,
        bottomLeft: Boolean
    ) {
        // Mutating first keeps the change from reaching other views that share the same background
        // resource.
        val current = view.background
        // A GradientDrawable background is reused, keeping its fill and stroke. A ColorDrawable's
        // colour is copied into a new shape. Any other background, or none, is replaced by a shape
        // with no colour set.
        val shape = (current?.mutate() as? GradientDrawable) ?: GradientDrawable().also { shape ->
            (current as? ColorDrawable)?.let { shape.setColor(it.color) }
        }
        fun r(on: Boolean) = if (on) radius else 0f
        // cornerRadii takes eight values, an x and a y radius for each corner, clockwise from the
        // top left. With a radius of 12 and only the top corners chosen, the array is 12, 12, 12,
        // 12, 0, 0, 0, 0.
        shape.cornerRadii = floatArrayOf(
            r(topLeft), r(topLeft), r(topRight), r(topRight),
            r(bottomRight), r(bottomRight), r(bottomLeft), r(bottomLeft)
        )
        view.background = shape
    }

    // endregion

    // For CatalogFragmentBackground.
    /**
     * Readies [container] for the fragments swapped into it with slide animations: the leaving and
     * the entering fragment are drawn beyond its bounds while they slide, not clipped.
     */
    fun prepareContainer(container: ViewGroup) {
        // With clipChildren off, a child may draw outside its own bounds inside the container;
        // with clipToPadding off, it may also draw into the container's padding.
        container.clipChildren = false
        container.clipToPadding = false
    }

    // For FurnitureAdapter.
    /**
     * Cancels the image load pending on [view] (a recycled cell) and shows [drawable] in the
     * meantime (null: nothing), so the cell does not show its last photo while the new one loads.
     */
    fun resetImage(view: android.widget.ImageView, drawable: Drawable?) {
        // Glide's clear cancels the request tied to this view and releases what it showed, so a
        // late result from the cell's previous use cannot land in it.
        com.bumptech.glide.Glide.with(view).clear(view)
        view.setImageDrawable(drawable)
    }
}
