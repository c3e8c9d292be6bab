/*
 * Lists the sections of a furniture description page. Each DescriptionItem wraps a DescriptionTab
 * whose type selects both the layout and the view holder class. Filling the views is left to the
 * DescriptionListener passed in, which receives the holder and tab on every bind. The view holder
 * classes only look up their child views, plus a few one-time setups done at creation. Some also
 * expose read-only aliases used by DatasheetFragment.
 */
package app.cart

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.text.util.CommonUtils
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.ItemAdapter
import app.ui.recycler.item.BaseListItem
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.Serializable
import java.lang.ref.WeakReference

class DescriptionAdapter(fragment: Fragment, val listener: DescriptionListener) : ItemAdapter<DescriptionAdapter.DescriptionItem>()
{
	interface DescriptionListener
	{
		// Called for every bind with the holder created for the tab's type. The implementation has
		// to cast the holder to the matching class (for example DetailsViewHolder for DETAILS).
		fun bindTab(viewHolder: FlexibleViewHolder, tab: DescriptionTab)
	}

	init {
		fragmentRef = WeakReference(fragment)
	}

	/**
	 * Sorting uses only order, while equality uses both type and order. Two tabs with the same
	 * order but different types therefore compare as 0 yet are not equal.
	 */
	class DescriptionTab(val type: FurnitureDescTabs, order: Int) : Comparable<Any>, Serializable
	{
		val order: Int = order

		// Casts without checking, so comparing with anything other than a DescriptionTab throws
		// ClassCastException. A tab with order 1 against one with order 3 returns a negative value
		// and sorts first.
		override fun compareTo(obj: Any): Int
		{
			return order.compareTo((obj as DescriptionTab).order)
		}

		override fun equals(obj: Any?): Boolean
		{
			return when (obj) {
				!is DescriptionTab -> false
				else -> CommonUtils.equalsNullable(type, (obj as DescriptionTab).type) && CommonUtils.equalsNullable(order, (obj as DescriptionTab).order)
			}
		}

		override fun hashCode(): Int
		{
			// Combines the same two fields that equals compares, in the order type then order, so
			// equal tabs hash equally.
			return CommonUtils.combineHash(CommonUtils.combineHash(0, type), order)
		}
	}

	class DescriptionItem : BaseListItem<DescriptionTab, FlexibleViewHolder>
	{
		constructor(adapter: DescriptionAdapter, selectable: Boolean, position: Int) : super(selectable, position, false)
		{
			this.adapter = adapter
		}
		constructor(adapter: DescriptionAdapter, tab: DescriptionTab) : super(tab)
		{
			this.adapter = adapter
		}

		private val adapter: DescriptionAdapter

		/**
		 * Each of the five handled types has its own layout, and any other type throws. This
		 * mapping must stay in step with createViewHolderInternal.
		 */
		override fun getLayoutResInternal(): Int
		{
			return when (content().type) {
				FurnitureDescTabs.DIVIDER -> R.layout.fragment_description_divider
				FurnitureDescTabs.DETAILS -> R.layout.fragment_description_details
				FurnitureDescTabs.MORE_INFO -> R.layout.fragment_description_details_moreinfo
				FurnitureDescTabs.DESCRIPTION -> R.layout.fragment_description_details_full_desc
				FurnitureDescTabs.PUBLIC_ALBUM -> R.layout.fragment_description_album
				else -> throw NoWhenBranchMatchedException()
			}
		}

		/**
		 * Each holder looks up ids found only in its matching layout. Those lookups are assigned
		 * to non-null properties, so pairing a holder with the wrong layout throws at creation.
		 */
		override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FlexibleViewHolder
		{
			return when (content().type) {
				FurnitureDescTabs.DIVIDER -> DividerViewHolder(view, adapter)
				FurnitureDescTabs.DETAILS -> DetailsViewHolder(view, adapter)
				FurnitureDescTabs.MORE_INFO -> MoreInfoViewHolder(view, adapter)
				FurnitureDescTabs.DESCRIPTION -> CollectionViewHolder(view, adapter)
				FurnitureDescTabs.PUBLIC_ALBUM -> AlbumViewHolder(view, adapter)
				else -> throw NoWhenBranchMatchedException()
			}
		}

		override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FlexibleViewHolder
		{
			return EmptyViewHolder(view, adapter, view, adapter)
		}

		override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: FlexibleViewHolder, position: Int, payloads: List<*>?)
		{
			// Binding is entirely delegated. Payloads and position are not passed on, so every
			// bind is a full rebind.
			this.adapter.listener.bindTab(holder, content())
		}

		class EmptyViewHolder : FlexibleViewHolder
		{
			constructor(itemView: View, adapter: FlexibleAdapter<*>, emptyView: View, emptyAdapter: FlexibleAdapter<*>) : super(emptyView, emptyAdapter, false)
			{ this.emptyView = itemView }

			val emptyView: View

		}
	}

	/**
	 * The divider layout needs no child views, so this holder adds nothing to
	 * CollapsibleViewHolder.
	 */
	class DividerViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : CollapsibleViewHolder(itemView, adapter)

	class DetailsViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : CollapsibleViewHolder(itemView, adapter)
	{
		val nameView: TextView = itemView.findViewById(R.id.fragment_description_details_name)

		val indicativePriceView: View = itemView.findViewById(R.id.fragment_description_details_indicative_price)

		val priceView: TextView = itemView.findViewById(R.id.fragment_description_details_price)

		val ecotaxView: TextView = itemView.findViewById(R.id.fragment_description_details_ecotax)
		val buttonsContainer1: LinearLayout = itemView.findViewById(R.id.fragment_description_details_buttons_container_1)
		val buttonsContainer2: LinearLayout = itemView.findViewById(R.id.fragment_description_details_buttons_container_2)

		/**
		 * Runs once per holder, so the indicative-price label is set at creation and is not
		 * touched by bindTab. The cast requires that the layout declares this view as a
		 * TalrerelTextView; otherwise creation throws ClassCastException.
		 */
		init {
			val price = indicativePriceView as TalrerelTextView
			val context = price.context
			price.text = zzds.a0(context, R.string.indicated_price)
		}
	}

	class MoreInfoViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : CollapsibleViewHolder(itemView, adapter)
	{
		val moreInfoContainer: ViewGroup = itemView.findViewById(R.id.fragment_description_details_moreinfo_container)
		val moreInfoContainer2: ViewGroup = itemView.findViewById(R.id.fragment_description_details_moreinfo_container2)
		val middleView: View = itemView.findViewById(R.id.middle)

		// For DatasheetFragment: the names it reads the two columns and the line between them by.
		val moreinfoContainer: ViewGroup get() = moreInfoContainer
		val moreinfoContainer2: ViewGroup get() = moreInfoContainer2
		val separator: View get() = middleView
	}

	class CollectionViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : CollapsibleViewHolder(itemView, adapter)
	{
		val collectionNameView: TextView = itemView.findViewById(R.id.fragment_description_details_collection_name)

		val collectionDescriptionView: TextView = itemView.findViewById(R.id.fragment_description_details_collection_description)

		val descriptionView: TextView = itemView.findViewById(R.id.fragment_description_details_description)

		// For DatasheetFragment: the collection's name line and its technical information.
		val collectionView: TextView get() = collectionNameView
		val technicalInfoView: TextView get() = collectionDescriptionView
	}

	class AlbumViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : CollapsibleViewHolder(itemView, adapter)
	{
		val recyclerView: RecyclerView = itemView.findViewById(R.id.fragment_description_album_recycler)

		init {
			// Sets the album strip's height to one image plus padding above and below, for example
			// 200 px + 2 × 8 px = 216 px. It is set once when the holder is created, before the
			// view is laid out.
			val imageHeight = itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_image_height)
			val padding = itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_inside_padding)
			recyclerView.layoutParams.height = imageHeight + padding * 2
		}

		// For DatasheetFragment.
		val recycler: RecyclerView get() = recyclerView
	}
}
