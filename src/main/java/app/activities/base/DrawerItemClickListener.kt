/*
 * Forwards a drawer click to the manager's onItemSelected; types 0 and 1 behave the same, and any
 * other type throws NullPointerException on click.
 */
package app.activities.base

import android.view.View

class DrawerItemClickListener(private val type: Int, private val owner: BaseActivity.DrawerManager) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> owner.onItemSelected()
            1 -> owner.onItemSelected()
            else -> throw NullPointerException()
        }
    }
}
