/*
 * Adds a full-width divider row to the menu grid. It first advances the holder's row for
 * columnCount columns. It then builds a FrameLayout one dip tall with a 12 dip background-coloured
 * block at each end and a light line between them. The divider is placed across columnCount
 * columns of the holder's current row, and the holder's column index is moved past them.
 */
package app.visualization.ar

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.gridlayout.widget.GridLayout
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.quadenix.android.optimumvariance.R

class LayoutSetupAction(val grid: GridLayout) : (
    ToolProjectMenu.MenuHolder
) -> Unit {
    override fun invoke(receiver: ToolProjectMenu.MenuHolder) {
        // This runs before rowIndex and columnIndex are read below, so the divider is placed at
        // the holder's updated position.
        receiver.advanceRow(receiver.columnCount, true)
        val divider = FrameLayout(receiver.context)
        // Dip values are converted to pixels and truncated; at density 3.0, 1 dip gives 3 px of
        // height here and 12 dip gives 36 px for the end blocks.
        val dividerHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1f, receiver.context.resources.displayMetrics
        ).toInt()
        val dividerNotch = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12f, receiver.context.resources.displayMetrics
        ).toInt()
        val leftView = View(receiver.context)
        leftView.setBackgroundResource(R.color.background)
        val leftParams = FrameLayout.LayoutParams(dividerNotch, dividerHeight)
        leftParams.gravity = Gravity.START
        divider.addView(leftView, leftParams)
        val centerLine = View(receiver.context)
        centerLine.setBackgroundResource(R.color.list_divider_light)
        val centerParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dividerHeight
        )
        // The margins keep the line between the two end blocks; in a 1080 px wide divider at
        // density 3.0 the line covers 1080 - 2 * 36 = 1008 px.
        centerParams.leftMargin = dividerNotch
        centerParams.rightMargin = dividerNotch
        divider.addView(centerLine, centerParams)
        val rightView = View(receiver.context)
        rightView.setBackgroundResource(R.color.background)
        val rightParams = FrameLayout.LayoutParams(dividerNotch, dividerHeight)
        rightParams.gravity = Gravity.END
        divider.addView(rightView, rightParams)
        val params = GridLayout.LayoutParams()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Width 0 together with weight 1 in the column spec lets the grid stretch the divider over
        // the spanned columns instead of sizing it to its content.
        params.width = 0
        params.columnSpec = GridLayout.spec(
            receiver.columnIndex,
            receiver.columnCount,
            1f
        )
        params.rowSpec = GridLayout.spec(receiver.rowIndex)
        params.setGravity(Gravity.NO_GRAVITY)
        grid.addView(divider, params)
        // Moving past the spanned columns makes the next item placed through this holder start
        // after the divider.
        receiver.columnIndex += receiver.columnCount
    }
}
