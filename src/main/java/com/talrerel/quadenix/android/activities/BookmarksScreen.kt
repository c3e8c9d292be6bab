/*
 * Controls the bookmarks list while bound to one activity; bind2 and unbind set and clear that
 * reference, and every action does nothing while it is cleared. canGoBack follows the activity's
 * back stack: the list alone gives count 0 and false, one datasheet pushed over it gives 1 and
 * true, and an unbound screen gives false. A picked item goes to CatalogActivity.startDatasheet.
 */
package com.talrerel.quadenix.android.activities

import app.activities.base.BaseActivity
import app.android.controllers.BookmarksController
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * The bookmarks screen of [BookmarksActivity]: titles the activity with the list and opens a
 * picked furniture's datasheet in the catalog, which stacks over the list.
 */
class BookmarksScreen : BookmarksController {

    private var activity: BaseActivity? = null

    override fun bind2(activity: BaseActivity) {
        this.activity = activity
    }

    override fun unbind() {
        activity = null
    }

    // The list is the activity's only fragment: anything over it is on the back stack.
    override fun canGoBack(): Boolean = (activity?.supportFragmentManager?.backStackEntryCount ?: 0) > 0

    override fun showFragment(mode: BaseFragment.OpeningMode) {
        // In the drawer the fragment titles the drawer itself; in the activity the host owns the toolbar.
        if (mode == BaseFragment.OpeningMode.NORMAL) {
            activity?.let { it.setTitle(zzds.a0(it, R.string.favorite)) }
        }
    }

    /**
     * A null furniture or an unbound screen opens nothing, and the datasheet is opened with no
     * label.
     */
    override fun filter(furniture: Furniture?, position: Int) {
        val activity = activity ?: return
        CatalogActivity.startDatasheet(activity, furniture ?: return, null)
    }
}
