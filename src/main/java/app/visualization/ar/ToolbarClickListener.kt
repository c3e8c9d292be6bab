/*
 * Opens the recap controller's sender form on click. The controller must be non-null, or the
 * assertion throws.
 */
package app.visualization.ar

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.visualization.ToolRecap

class ToolbarClickListener(private val owner: ToolRecap) : View.OnClickListener {

    override fun onClick(v: View) {
        owner.recapController!!.showSenderForm()
    }
}
