/*
 * Creates one menu button in the grid at the holder's position. It asks the holder to advance its
 * row for the given column count and expanded flag, then inflates the shared button layout and
 * sets its text and icon. The button spans `columns` columns of the current row with weight 1 and
 * gets 8 dip margins on every side. The holder's column index is moved past the button, and the
 * new button is returned so the caller can wire it.
 */
package app.visualization.ar

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.gridlayout.widget.GridLayout
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolProjectMenu
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelButton

class MenuButtonFactory(
    val columns: Int,
    val expanded: Boolean,
    val inflater: LayoutInflater,
    val grid: GridLayout,
    val textRes: Int,
    val iconRes: Int
) : (ToolProjectMenu.MenuHolder) -> TalrerelButton {
    override fun invoke(receiver: ToolProjectMenu.MenuHolder): TalrerelButton {
        // This runs before columnIndex and rowIndex are read for the specs below, so the button
        // lands at the holder's updated position.
        receiver.advanceRow(columns, expanded)
        // The button is inflated with the grid as parent but not attached, so its params can be
        // replaced before addView.
        val button = inflater.inflate(
            R.layout.fragment_project_menu_button,
            grid, false
        ) as TalrerelButton
        button.setText(textRes)
        button.setCompoundDrawableResources(iconRes, 0, 0, 0)
        val buttonParams = GridLayout.LayoutParams(button.getLayoutParams())
        buttonParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Width 0 with weight 1 in the column spec makes buttons share the row's width in
        // proportion to their spans; a button spanning 2 of 4 columns gets about half.
        buttonParams.width = 0
        buttonParams.columnSpec =
            GridLayout.spec(receiver.columnIndex, columns, 1f)
        buttonParams.rowSpec =
            GridLayout.spec(receiver.rowIndex, 1, 1f)
        buttonParams.setGravity(Gravity.NO_GRAVITY)
        // The margin is 8 dip converted and truncated, for example 24 px at density 3.0, applied
        // equally on all four sides.
        val margin: Int =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8f, receiver.context.resources.displayMetrics
            ).toInt()
        buttonParams.topMargin = margin
        buttonParams.bottomMargin = margin
        buttonParams.rightMargin = margin
        buttonParams.leftMargin = margin
        grid.addView(button, buttonParams)
        // Moving past the spanned columns makes the next button built through this holder start to
        // its right.
        receiver.columnIndex += columns
        return button
    }
}
