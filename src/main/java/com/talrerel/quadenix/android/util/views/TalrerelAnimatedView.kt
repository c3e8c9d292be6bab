package com.talrerel.quadenix.android.util.views

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import app.analytics2.AppController
import app.util.ResourceHelper
import app.showcase.CornerMarkersDrawable
import app.showcase.InvalidatingUpdateListener
import app.support.AppStyleables

/**
 * View whose only drawing is the current painter's shapes, filled with a paint whose color loops
 * between the styled start color and transparent white every second.
 */
class TalrerelAnimatedView(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    /**
     * Used to draw animated elements on this view.
     */
    val paint = Paint()

    /**
     * The painter that is currently used to draw this view on screen.
     */
    var painter: Painter? = null
        set(value) {
            field = value
            // The painter may change shared paint state such as style or path effect, so this runs
            // each time a painter is assigned; a null painter leaves the paint as it was.
            value?.setupPaint(paint)
        }

    /**
     * Loops the paint's color; it pauses while the view is off the window.
     */
    private val animator: ObjectAnimator

    init {
        val startColor =
            context.obtainStyledAttributes(attributeSet, AppStyleables.View).let { style ->
                val attributeColor = style.getColorStateList(8)
                style.recycle()
                // Fall back to black when the attribute is not set.
                attributeColor?.defaultColor ?: Color.BLACK
            }

        // Make sure onDraw is called for this view
        setWillNotDraw(false)

        // Setup the animation paint's initial state before handing it to the animator
        paint.isDither = true
        paint.color = Color.WHITE
        // The layout editor cannot resolve this dimension lookup, so previews keep a paint without
        // the corner rounding effect.
        if (!isInEditMode) {
            paint.pathEffect = CornerPathEffect(
                ResourceHelper.dpToPixels(context, "context.resources", 1, 1f).toInt().toFloat()
            )
        }
        paint.isAntiAlias = true

        // Fades from the start color to transparent white and back
        animator = ObjectAnimator.ofObject(paint, "color", ArgbEvaluator(), startColor, 0x00FFFFFF)

        animator.addUpdateListener(InvalidatingUpdateListener(this))
        // Repeats forever reversing direction, so one cycle fades out over 1000 ms and fades back
        // over the next 1000 ms.
        animator.repeatCount = ObjectAnimator.INFINITE
        animator.repeatMode = ObjectAnimator.REVERSE
        animator
            .setDuration(1000)
            .start()

        // Overrides the animated color so the editor preview shows the markers at full start
        // color.
        if (isInEditMode) {
            // Show a static preview in the layout editor
            paint.color = startColor
            painter = CornerMarkersDrawable()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animator.resume()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The endless animator would keep running, and keep this view and its screen alive.
        animator.pause()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        painter?.draw(canvas, paint)
    }

    /**
     * Paints out a section of the current view through the current paint and canvas.
     */
    interface Painter {
        /**
         * Called when the view's size changes; implementations rebuild their paths here.
         */
        fun updateSize(width: Int, height: Int)

        /**
         * Draws the painter's shapes with the view's animated paint.
         */
        fun draw(canvas: Canvas, paint: Paint)

        /**
         * Called once when the painter is set on the view, to adjust the shared [paint].
         */
        fun setupPaint(paint: Paint)
    }

    /**
     * Draws a vertical band stripeWidth wide, ending in an arrow point at the bottom of the view,
     * then rotated about the view's center.
     */
    class StripePainter(
        stripeWidth: Int,
        /**
         * Rotation in degrees applied to the stripe around the center of the view.
         */
        val rotation: Int
    ) : Painter {

        private val path = Path()
        private val width: Float = stripeWidth.toFloat()

        override fun updateSize(width: Int, height: Int) {
            val h = height.toFloat()
            val h2 = h / 2f
            val w2 = width / 2f
            // Left and right edges of the band, centered horizontally; for a 200 wide view and a
            // stripe of 20 they are 90 and 110.
            val sw2 = w2 - this.width / 2f
            val ew2 = w2 + this.width / 2f
            // Half width of the arrow head, capped at half the view width so the point never
            // reaches past the view's edges; with those numbers it is 40.
            val dashWidth = Math.min(w2, 2 * this.width)
            path.apply {
                reset()
                moveTo(sw2, 0f)
                lineTo(sw2, h2)
                // The band stops at half height, and the arrow head spreads from there down to a
                // point at the bottom center.
                lineTo(w2 - dashWidth, h2)
                lineTo(w2, h)
                lineTo(w2 + dashWidth, h2)
                lineTo(ew2, h2)
                lineTo(ew2, 0f)
                close()
            }
            // The path is rebuilt from scratch on every size change, so the rotation is applied
            // exactly once per build.
            Matrix().also {
                it.postRotate(rotation.toFloat(), (width / 2).toFloat(), (height / 2).toFloat())
                // Rotate the stripe around the view's center.
                path.transform(it)
            }
        }

        override fun draw(canvas: Canvas, paint: Paint) {
            canvas.drawPath(path, paint)
        }

        override fun setupPaint(paint: Paint) = Unit
    }

    /**
     * Draws four L shaped brackets, one in each corner, each arm armLength long and thickness
     * thick.
     */
    class CornerPainter(armLength: Int, thickness: Int) : Painter {

        /**
         * The corners will be ordered clockwise starting from top left, with the first one at [0].
         */
        private val corners = ArrayList<Path>(4)
        private val armLength = armLength.toFloat()
        private val thickness = thickness.toFloat()

        init {
            repeat(4) {
                corners.add(Path())
            }
        }

        override fun updateSize(width: Int, height: Int) {
            // Each corner traces its outer edge first, then steps inward by thickness to form the
            // inner edge of the L.
            corners[0].apply { // Top left
                reset()
                moveTo(armLength, 0f)
                lineTo(0f, 0f)
                lineTo(0f, armLength)
                lineTo(thickness, armLength)
                lineTo(thickness, thickness)
                lineTo(armLength, thickness)
                close()
            }

            corners[1].apply { // Top right
                reset()
                moveTo(width - armLength, 0f)
                lineTo(width.toFloat(), 0f)
                lineTo(width.toFloat(), armLength)
                lineTo(width - thickness, armLength)
                lineTo(width - thickness, thickness)
                lineTo(width - armLength, thickness)
                close()
            }

            corners[2].apply { // Bottom right
                reset()
                moveTo(width.toFloat(), height - armLength)
                lineTo(width.toFloat(), height.toFloat())
                lineTo(width - armLength, height.toFloat())
                lineTo(width - armLength, height - thickness)
                lineTo(width - thickness, height - thickness)
                lineTo(width - thickness, height - armLength)
                close()
            }

            corners[3].apply { // Bottom left
                reset()
                moveTo(armLength, height.toFloat())
                lineTo(0f, height.toFloat())
                lineTo(0f, height - armLength)
                lineTo(thickness, height - armLength)
                lineTo(thickness, height - thickness)
                lineTo(armLength, height - thickness)
                close()
            }
        }

        override fun draw(canvas: Canvas, paint: Paint) {
            corners.forEach { canvas.drawPath(it, paint) }
        }

        override fun setupPaint(paint: Paint) = Unit
    }

    /**
     * Draws a dashed border around the area the rendered image fills.
     */
    class DashedBorderPainter(strokeWidth: Int) : Painter {

        private val path = Path()
        private val strokeWidth = strokeWidth.toFloat()

        override fun updateSize(width: Int, height: Int) {
            // Fit the rendered image's aspect ratio into the view, centered horizontally
            // and anchored to the bottom of the view.
            val dims = AppController.appImplementation.renderSize()
            // Fits the render size's aspect ratio to the view width, or to the height if that
            // would be too tall; for a 2:1 render in a 400 by 300 view the box is 400 by 200.
            var effectiveHeight = (width * dims.y / dims.x).toInt()
            var effectiveWidth = width
            if (effectiveHeight > height) {
                effectiveWidth = (dims.x * height / dims.y).toInt()
                effectiveHeight = height
            }
            // All spare height goes above the box, so it sits on the bottom edge, while spare
            // width is split evenly on both sides.
            val heightDeficit = height - effectiveHeight
            val widthDeficit = (width - effectiveWidth) / 2
            val sh = height
            val eh = heightDeficit
            val sw = widthDeficit
            val ew = width - widthDeficit
            path.apply {
                reset()
                moveTo(sw.toFloat(), sh.toFloat())
                lineTo(ew.toFloat(), sh.toFloat())
                lineTo(ew.toFloat(), eh.toFloat())
                lineTo(sw.toFloat(), eh.toFloat())
                close()
            }
        }

        override fun draw(canvas: Canvas, paint: Paint) {
            canvas.drawPath(path, paint)
        }

        /**
         * Replaces the fill style and any corner effect on the shared paint with a dashed 20 on,
         * 20 off stroke, for as long as the view keeps this paint.
         */
        override fun setupPaint(paint: Paint) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = this.strokeWidth
            paint.pathEffect = DashPathEffect(floatArrayOf(20f, 20f), 0f)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Camera distance scales with height so 3D rotations of the view keep the same apparent
        // depth at any size.
        cameraDistance = 10f * h
        // Paths exist only after this first call, so a painter set afterwards draws nothing until
        // the next size change.
        painter?.updateSize(w, h)
    }
}
