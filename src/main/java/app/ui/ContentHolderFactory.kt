/*
 * Wraps the fragment's createContentHolder as a (View) -> V function, so code expecting a plain
 * function can build the fragment's holder.
 */
package app.ui

import android.view.View
import app.showcase.BaseViewHolder
import com.talrerel.quadenix.android.activities.fragments.BaseFragment

/** Makes a fragment's view holder for its inflated view, as the fragment makes it. */
class ContentHolderFactory<V : BaseViewHolder>(private val fragment: BaseFragment<V>) : (View) -> V {
    override fun invoke(view: View): V = fragment.createContentHolder(view)
}
