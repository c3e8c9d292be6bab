/*
 * Turns single taps on an interactive image into point selection. A tap inside a shape's hit area
 * selects that point, or clears the selection when that point is already active. A tap anywhere
 * else clears the selection too. Every outcome notifies each listener of the view and redraws it.
 */
package app.showcase

import android.view.GestureDetector
import android.view.MotionEvent
import com.talrerel.quadenix.android.util.views.InteractiveImageView

class ImageTapListener(val imageView: InteractiveImageView) :
    GestureDetector.SimpleOnGestureListener() {

    /**
     * Claiming the down event lets the gesture detector go on to report the tap.
     */
    override fun onDown(event: MotionEvent): Boolean = true

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        val adapter: InteractiveImageView.PointsAdapter = imageView.adapter ?: return false
        val x: Float = event.x
        val y: Float = event.y

        // Look for the shape under the tap
        val shapes: Map<Int, InteractiveImageView.PointShape> = imageView.shapes
        for ((key, value) in shapes)
            // Coordinates are truncated to whole pixels for the hit test, and the first shape in
            // map order that contains them wins.
            if (value.hitArea.contains(x.toInt(), y.toInt())) {
                val activeId: Int = adapter.activeId
                if (activeId == key) { // Toggle if already selected
                    adapter.activeId = -1
                    imageView.listeners.iterator().forEach { it.onPointChanged(imageView, null) }
                } else {
                    adapter.activatePoint(key)
                    imageView.listeners.iterator().forEach {
                        it.onPointChanged(imageView, imageView.adapter!!.points.get(key))
                    }
                }
                imageView.invalidate()
                return true
            }

        // A tap outside every shape clears the selection but is still consumed, and a redraw is
        // requested.
        adapter.activeId = -1
        imageView.listeners.iterator().forEach { it.onPointChanged(imageView, null) }
        imageView.invalidate()
        return true
    }
}
