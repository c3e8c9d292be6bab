/*
 * Supplies FragmentLoader with a new bookmarks fragment in drawer opening mode on each call; as an
 * object, one factory instance is shared by all loads.
 */
package app.activities.base

import androidx.fragment.app.Fragment
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.activities.fragments.BookmarksFragment
import app.fragments.FragmentLoader

object BookmarksFragmentFactory: FragmentLoader.FragmentFactory {
    override fun call(): Fragment {
        return BookmarksFragment.newInstance(BaseFragment.OpeningMode.DRAWER)
    }
}
