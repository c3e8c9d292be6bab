/*
 * Paints four L-shaped corner brackets, one at each corner of the view, as filled paths.
 * updateSize computes them from the current size, and draw fills each one with the paint it is
 * handed, so nothing shows until updateSize has run once. setupPaint leaves the paint untouched.
 */
package app.showcase

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.talrerel.quadenix.android.util.views.TalrerelAnimatedView

class CornerMarkersDrawable : TalrerelAnimatedView.Painter {

    private val paths: MutableList<Path> = ArrayList<Path>(4)

    override fun setupPaint(paint: Paint) {
    }

    /**
     * Paths are rebuilt on each resize, so the four from the previous size are replaced.
     */
    override fun updateSize(width: Int, height: Int) {

        // Each arm is a quarter of the width, with integer division done first: width 202 gives
        // 50-pixel arms.
        val smallSize = (width / 4).toFloat()
        val topHorizontalLine = width - width / 4
        val width1 = width.toFloat()
        // Arms are 6 pixels thick, so the inner edges on the right and bottom sit 6 pixels in from
        // those sides.
        val topHorizontalLineInner = width - 6.0f
        // The bottom brackets also size their vertical arms by the width: width 200 and height 100
        // start them at y 50.
        val bottomHorizontalLine = height - width / 4
        val height1 = height.toFloat()
        val heightInner = height - 6.0f

        // Clearing first keeps exactly four paths, however often the size changes.
        paths.clear()
        paths.add(Path().apply {
            moveTo(smallSize, 0.0f)
            lineTo(0.0f, 0.0f)
            lineTo(0.0f, smallSize)
            lineTo(6.0f, smallSize)
            lineTo(6.0f, 6.0f)
            lineTo(smallSize, 6.0f)
            close()
        })
        paths.add(Path().apply {
            moveTo(topHorizontalLine.toFloat(), 0.0f)
            lineTo(width1, 0.0f)
            lineTo(width1, smallSize)
            lineTo(topHorizontalLineInner, smallSize)
            lineTo(topHorizontalLineInner, 6.0f)
            lineTo(topHorizontalLine.toFloat(), 6.0f)
            close()
        })
        paths.add(Path().apply {
            moveTo(width1, bottomHorizontalLine.toFloat())
            lineTo(width1, height1)
            lineTo(topHorizontalLine.toFloat(), height1)
            lineTo(topHorizontalLine.toFloat(), heightInner)
            lineTo(topHorizontalLineInner, heightInner)
            lineTo(topHorizontalLineInner, bottomHorizontalLine.toFloat())
            close()
        })
        paths.add(Path().apply {
            moveTo(smallSize, height1)
            lineTo(0.0f, height1)
            lineTo(0.0f, bottomHorizontalLine.toFloat())
            lineTo(6.0f, bottomHorizontalLine.toFloat())
            lineTo(6.0f, heightInner)
            lineTo(smallSize, heightInner)
            close()
        })
    }

    override fun draw(canvas: Canvas, paint: Paint) {
        for (path in paths) canvas.drawPath(path, paint!!)
    }
}
