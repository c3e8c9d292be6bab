/*
 * Refreshes the project menu when a watched view loses focus. Gaining focus is ignored.
 */
package app.visualization.ar

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolProjectMenu

class ProjectMenuFocusListener(private val owner: ToolProjectMenu) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (!hasFocus) {
            owner.refreshProject()
        }
    }
}
