/*
 * Maps a View to whatever the wrapped fragment's createContentHolder builds for that view.
 */
package app.ralralix.listeners

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.BaseFragment

class FragmentViewAction(val fragment: BaseFragment<*>) : Function1<View, Any?> {

    override fun invoke(view: View): Any? = fragment.createContentHolder(view)

}
