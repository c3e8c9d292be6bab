/*
 * Shows a list of Configuration entries. Each row has the furniture's name, its total price, a
 * photo and an optional checkbox. Row taps go from onItemClick to every RecapListView in
 * selectionListeners. Checkbox changes go through a ConfigurationCheckListener built at bind time,
 * which updates the item's checked flag and tells changeListeners. Photo request options are built
 * once per PhotoStyle in the companion object and shared by all adapter instances.
 */
package app.cart

import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.search.views.RecapListListener
import app.search.views.RecapListView
import app.support.AppResources
import app.support.ViewUtils
import app.text.util.PhotoStyle
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.ItemAdapter
import app.ui.recycler.item.BaseListItem
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.bumptech.glide.request.RequestOptions
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

class ConfigurationAdapter(fragment: Fragment, val photoStyle: PhotoStyle, val showCheckbox: Boolean) : ItemAdapter<ConfigurationAdapter.ConfigurationItem>() {

	/**
	 * Hash sets, so registering the same listener twice notifies it once, and the order in which
	 * listeners are called is not defined.
	 */
	val selectionListeners = hashSetOf<RecapListView>()
	val changeListeners = hashSetOf<RecapListListener>()

	companion object {
		// Filled in the static initializer for every PhotoStyle value, so the lookup with !! in
		// bindViewHolderInternal cannot miss for any style.
		val glideOptions = hashMapOf<PhotoStyle, RequestOptions>()
		init {
			PhotoStyle.values().forEach { style ->
				glideOptions.put(
					style,
					zzds.e0(style)
						.sizeMultiplier(AppResources.fontScale)
						.placeholder(R.drawable.placeholder_no_photo)
						.error(R.drawable.placeholder_photo_error)
				)
			}
		}
	}

	init {
		fragmentRef = WeakReference(fragment)
	}

	/**
	 * Forwards the tapped configuration and its position to each selection listener. The result is
	 * false whatever the listeners do.
	 */
	override fun onItemClick(item: ConfigurationItem, position: Int): Boolean
	{
		selectionListeners.forEach { l -> l.onConfigurationTapped(item.content(), position) }
		return false
	}

	/**
	 * checked lives on the item rather than the view holder, so a row's state survives view
	 * recycling and is reapplied on each bind.
	 */
	class ConfigurationItem(val adapter: ConfigurationAdapter, content: Configuration, var checked: Boolean) : BaseListItem<Configuration, ConfigurationViewHolder>(content)
	{
		override fun getLayoutResInternal() = R.layout.item_configuration

		/**
		 * Both the normal and the empty view holder are the same ConfigurationViewHolder, built
		 * with the adapter's showCheckbox flag.
		 */
		override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View) = ConfigurationViewHolder(view, adapter, this.adapter.showCheckbox)

		override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View) = ConfigurationViewHolder(view, adapter, this.adapter.showCheckbox)

		override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: ConfigurationViewHolder, position: Int, payloads: List<*>?)
		{
			val viewHolder = holder as ConfigurationViewHolder

			val context = viewHolder.itemView.context

			// Set name.
			viewHolder.nameView!!.text = if (content().hasFurniture()) content().furniture().name() else ""

			// Set price.
			val price = content().prices().totalAsString()
			// INVISIBLE rather than GONE keeps the price slot's space, so rows with and without a
			// price keep the same layout.
			viewHolder.priceView!!.visibility = (if (price != null) VISIBLE else INVISIBLE)
			viewHolder.priceView.text = price

			// Set checkbox.
			val checkbox = viewHolder.checkBox!!
			// Detaching the old listener first matters because a recycled holder still carries the
			// listener of the item it showed before. Setting isChecked would otherwise fire it,
			// overwrite that item's checked flag and notify changeListeners about a change the
			// user never made.
			checkbox.setOnCheckedChangeListener(null)
			checkbox.isChecked = checked
			checkbox.setOnCheckedChangeListener(ConfigurationCheckListener(this))

			// Null both when the configuration has no furniture and when the furniture has no main
			// photo. Either case takes the placeholder branch.
			val photoUrl = if (content().hasFurniture()) content().furniture().mainPhoto() else null

			if (photoUrl != null) {
				val imageView = viewHolder.imageView!!
				ViewUtils.refreshBackground(imageView, null)

				val drawable = this.adapter.glide(context).load(photoUrl)
				imageView.set(zzds.x(drawable.apply(glideOptions[this.adapter.photoStyle]!!), imageView, this.adapter.photoStyle))
			} else {
				// Rows without a photo get the background colour and the no-photo placeholder set
				// directly, so a recycled view never keeps another row's image.
				viewHolder.imageView!!.setBackgroundColor(AppResources.getColorCompat(context, R.color.background))
				viewHolder.imageView.setImageResource(R.drawable.placeholder_no_photo)
			}
		}
	}

	/**
	 * The views are nullable lookups, but bindViewHolderInternal dereferences them with !!, so
	 * item_configuration must contain all four ids.
	 */
	class ConfigurationViewHolder(itemView: View, adapter: FlexibleAdapter<*>, showCheckbox: Boolean) : CollapsibleViewHolder(itemView, adapter)
	{
		val nameView: TextView? = itemView.findViewById(R.id.item_configuration_name)

		val priceView: TextView? = itemView.findViewById(R.id.item_configuration_price)

		val imageView: TalrerelImageView? = itemView.findViewById(R.id.item_configuration_image)

		val checkBox: CheckBox? = itemView.findViewById(R.id.item_configuration_checkbox)

		init {
			// GONE removes the checkbox from layout entirely when the adapter was built without
			// checkboxes. The view is still bound on every row.
			checkBox?.visibility = (if (showCheckbox) VISIBLE else GONE)
		}
	}
}
