/*
 * Click handler that tells the fragment's bookmarks controller to hide loading; that controller
 * must be non-null.
 */
package app.ralralix.listeners

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment

class ReportClickListener(val parent: BookmarksFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        parent.bookmarksController!!.hideLoading()
    }
}
