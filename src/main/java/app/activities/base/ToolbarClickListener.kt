/*
 * Handles toolbar clicks for the manager's activity, with the behaviour chosen by type: 0 goes
 * back or drives the drawer, 1 is back-only, and other types throw NullPointerException.
 */
package app.activities.base

import android.view.View
import androidx.core.view.GravityCompat

class ToolbarClickListener(private val type: Int, private val owner: BaseActivity.ToolbarManager) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // With the drawer indicator off the icon acts as back. Otherwise the drawer
                // manager must exist, since each !! throws on null, and the drawer opens only if
                // the activity's isDrawerDisabled returns false.
                if (!owner.toggleHolder.drawerToggle.isDrawerIndicatorEnabled) {
                    owner.activity.onBackPressed()
                } else {
                    val drawerManager = owner.activity.drawerManager!!
                    if (drawerManager.drawerHolder.drawerLayout.isDrawerOpen((GravityCompat.START))) {
                        val currentManager = owner.activity.drawerManager!!
                        currentManager.setDrawerOpen(true)
                    } else {
                        val currentManager = owner.activity.drawerManager!!
                        if (!currentManager.activity.isDrawerDisabled()) {
                            currentManager.drawerHolder.drawerLayout.openDrawer((GravityCompat.START))
                        }
                    }
                }
            }
            1 -> {
                // Goes back only when there is a back stack and the drawer indicator is off;
                // otherwise the click does nothing.
                if (owner.activity.hasBackStack() && !owner.toggleHolder.drawerToggle.isDrawerIndicatorEnabled) {
                    owner.activity.onBackPressed()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
