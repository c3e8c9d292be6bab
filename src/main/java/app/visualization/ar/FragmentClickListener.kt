/*
 * A click listener that asks the fragment to show its configuration tools, whatever view was
 * clicked.
 */
package app.visualization.ar

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.visualization.VisualizationMainFragment

class FragmentClickListener(
    val fragment: VisualizationMainFragment,
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.showConfigurationTools()
    }
}
