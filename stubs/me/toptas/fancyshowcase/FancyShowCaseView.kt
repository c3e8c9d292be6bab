// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase), which no registry here serves: an
// overlay added to the activity's decor view that dims the screen around a focused view and
// shows the title (or a custom view), until dismissed.
package me.toptas.fancyshowcase

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import me.toptas.fancyshowcase.listener.DismissListener
import me.toptas.fancyshowcase.listener.OnViewInflateListener

/**
 * A full-screen overlay over an activity: a dimmed background with a bordered circle left clear
 * around the focused view, and the title or a custom view on top. Built with [Builder].
 */
class FancyShowCaseView private constructor(
    private val activity: Activity,
    private val builder: Builder
) : FrameLayout(activity) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = builder.backgroundColor
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = builder.focusBorderColor
        strokeWidth = builder.focusBorderSize.toFloat()
    }

    init {
        // The overlay draws its own dimmed background.
        setWillNotDraw(false)
    }

    /** Shows the overlay, once the focused view (if any) has been laid out. */
    fun show() {
        val focused = builder.focusedView
        if (focused != null && (focused.width == 0 || focused.height == 0)) {
            // The clear circle needs the focused view's size and place, known after layout.
            focused.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        focused.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        attach()
                    }
                })
        } else {
            attach()
        }
    }

    /** Removes the overlay and tells the dismiss listener. */
    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
        // Always null here, as this builder takes no id; the library passes the id given to its
        // builder's showOnce.
        builder.dismissListener?.onDismiss(null)
    }

    private fun attach() {
        val root = activity.window.decorView as ViewGroup
        // As the library: while a showcase is on screen, another one asked for is dropped.
        if ((0 until root.childCount).any { root.getChildAt(it) is FancyShowCaseView }) return
        if (builder.customViewRes != 0) {
            val content = LayoutInflater.from(activity).inflate(builder.customViewRes, this, false)
            addView(content)
            builder.viewInflateListener?.onViewInflated(content)
        } else {
            addView(TextView(activity).apply {
                text = HtmlCompat.fromHtml(builder.title.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
        root.addView(
            this,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        builder.enterAnimation?.let { startAnimation(it) }
    }

    override fun onDraw(canvas: Canvas) {
        val path = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        }
        val focus = focusCircle()
        // Only a circle is cut out here; the library can also cut a rounded rectangle around the
        // focused view when its builder asks for that shape.
        if (focus != null) path.addCircle(focus[0], focus[1], focus[2], Path.Direction.CW)
        canvas.drawPath(path, backgroundPaint)
        if (focus != null && builder.focusBorderSize > 0) {
            canvas.drawCircle(focus[0], focus[1], focus[2], borderPaint)
        }
        super.onDraw(canvas)
    }

    /** Centre x, centre y and radius of the circle around the focused view, in this view. */
    private fun focusCircle(): FloatArray? {
        val focused = builder.focusedView ?: return null
        val own = IntArray(2).also { getLocationInWindow(it) }
        val other = IntArray(2).also { focused.getLocationInWindow(it) }
        val width = focused.width.toFloat()
        val height = focused.height.toFloat()
        return floatArrayOf(
            other[0] - own[0] + width / 2f,
            other[1] - own[1] + height / 2f,
            Math.hypot(width.toDouble(), height.toDouble()).toFloat() / 2f
        )
    }

    // The overlay takes every touch, so nothing under it reacts while it shows.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (builder.closeOnTouch && event.actionMasked == MotionEvent.ACTION_UP) hide()
        return true
    }

    /**
     * Collects a showcase's settings; [build] makes the view, [FancyShowCaseView.show] shows it.
     */
    class Builder(private val activity: Activity) {
        internal var title: String? = null
        internal var focusedView: View? = null
        internal var customViewRes = 0
        internal var viewInflateListener: OnViewInflateListener? = null
        internal var dismissListener: DismissListener? = null
        internal var enterAnimation: Animation? = null
        internal var backgroundColor = Color.argb(0xB2, 0, 0, 0)
        internal var closeOnTouch = true
        internal var focusBorderSize = 0
        internal var focusBorderColor = Color.WHITE

        /** Text shown over the screen, read as HTML. */
        fun title(title: String) = apply { this.title = title }

        /** The view left clear in the dimmed background. */
        fun focusOn(view: View) = apply { focusedView = view }

        /** A layout shown instead of the title, handed to [listener] once inflated. */
        fun customView(layoutResource: Int, listener: OnViewInflateListener?) = apply {
            customViewRes = layoutResource
            viewInflateListener = listener
        }

        fun dismissListener(listener: DismissListener?) = apply { dismissListener = listener }

        /** Animation run when the overlay appears; null for none. */
        fun enterAnimation(enterAnimation: Animation?) = apply { this.enterAnimation = enterAnimation }

        fun backgroundColor(backgroundColor: Int) = apply { this.backgroundColor = backgroundColor }

        /** Whether a tap anywhere dismisses the overlay. */
        fun closeOnTouch(closeOnTouch: Boolean) = apply { this.closeOnTouch = closeOnTouch }

        /** Width in pixels of the border drawn around the clear circle. */
        fun focusBorderSize(focusBorderSize: Int) = apply { this.focusBorderSize = focusBorderSize }

        fun focusBorderColor(focusBorderColor: Int) = apply { this.focusBorderColor = focusBorderColor }

        fun build(): FancyShowCaseView = FancyShowCaseView(activity, this)
    }
}
