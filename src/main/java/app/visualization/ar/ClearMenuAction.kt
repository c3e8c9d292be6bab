/*
 * Removes focus from every edit text in the holder's map, as a function over a MenuHolder; an
 * empty map leaves nothing to do.
 */
package app.visualization.ar

import com.talrerel.quadenix.android.activities.fragments.visualization.ToolProjectMenu

object ClearMenuAction : (
    ToolProjectMenu.MenuHolder
) -> Unit {
    override fun invoke(receiver: ToolProjectMenu.MenuHolder) {
        for (projectName in receiver.editTexts.values) {
            projectName.clearFocus()
        }
    }
}
