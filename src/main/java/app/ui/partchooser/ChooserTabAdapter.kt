/*
 * Lists chooser tabs and tells a ChooserTabListener which tab was picked. Each TabItem wraps a
 * TabItemContent. The item builds either a TabViewHolder, which looks up a title and an icon, or
 * an EmptyTabHolder, and binding fills in only the former. A click passes the item's content
 * straight to the listener.
 */
package app.ui.partchooser

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.fragment.app.Fragment
import com.talrerel.quadenix.android.interfaces.listeners.ChooserTabListener
import com.talrerel.quadenix.android.models.tabs.TabItemContent
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

class ChooserTabAdapter constructor(fragment: Fragment, val listener: ChooserTabListener) :
    ItemAdapter<ListItem<*, out FlexibleViewHolder>>(
) {

  init {
    // Held weakly so the adapter does not keep the fragment alive.
    fragmentRef = WeakReference(fragment)
  }

  override fun onItemClick(
    listItem: ListItem<*, out FlexibleViewHolder>,
    position: Int
  ): Boolean {
    // Only TabItem entries may be added, because the cast throws for any other item kind.
    listener.onTabSelected((listItem as TabItem).content())
    return true
  }

  class TabItem constructor(content: TabItemContent) :
      BaseListItem<TabItemContent, TabHolder>(
      content
  ) {

    override fun getLayoutResInternal() = R.layout.item_chooser_tab

    override fun createViewHolderInternal(
      flexibleAdapter: FlexibleAdapter<*>,
      view: View
    ): TabHolder = TabViewHolder(view, flexibleAdapter)

    override fun createEmptyViewHolderInternal(
      flexibleAdapter: FlexibleAdapter<*>,
      view: View
    ): TabHolder = EmptyTabHolder(view, flexibleAdapter)

    override fun bindViewHolderInternal(
      flexibleAdapter: FlexibleAdapter<*>,
      viewHolder: TabHolder,
      i: Int,
      payloads: List<*>?
    ) {
      if (viewHolder is TabViewHolder) {
        val tabContent = content()
        // A tab without a title yields null, which clears any text left over from a recycled
        // holder.
        val title = if (tabContent.hasTitle) tabContent.title() else null
        val icon = if (tabContent.hasIcon) tabContent.iconRes() else null
        viewHolder.titleView.text = title
        // Visibility is set on both branches because a recycled holder may still show a previous
        // tab's icon.
        icon?.let {
          viewHolder.iconView.setImageResource(it)
          viewHolder.iconView.visibility = VISIBLE
        } ?: run {
          viewHolder.iconView.visibility = GONE
        }
      }
    }
  }

  class TabViewHolder constructor(view: View, flexibleAdapter: FlexibleAdapter<*>) :
      TabHolder(
      view,
      flexibleAdapter
  ) {
    /**
     * Both lookups throw at construction if the tab layout lacks these ids.
     */
    val titleView: TalrerelTextView = view.findViewById<TalrerelTextView>(R.id.item_chooser_tab_title)!!
    val iconView: TalrerelImageView = view.findViewById<TalrerelImageView>(R.id.item_chooser_tab_icon)!!
  }

  open class TabHolder constructor(val rootView: View, flexibleAdapter: FlexibleAdapter<*>) :
      CollapsibleViewHolder(
      rootView,
      flexibleAdapter
  )

  class EmptyTabHolder constructor(view: View, flexibleAdapter: FlexibleAdapter<*>) :
      TabHolder(
      view,
      flexibleAdapter
  )
}
