/*
 * Displays recap banners for cart items: one row per RecapContent of type CART_ITEM whose cart
 * item has one of five supported configuration types, and any other content throws when its layout
 * is requested. Each RecapItem inflates item_recap_banner_part into a RecapBannerViewHolder. On
 * bind it fills in the name, title and photo according to the item's concrete class, and sets the
 * row to hand that item to the configurator's selectItem when clicked. Photos load through Glide
 * with options kept in the companion. PHOTO_GLIDE_OPTIONS is built once, but every adapter
 * constructor rebuilds GLIDE_SHADE_OPTION, so an adapter must exist before any shade row binds.
 */
package app.cart

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.model.RecapContent
import app.support.AppResources
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.BaseListItem
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewProductChooser
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import app.text.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.lang.ref.WeakReference

/**
 * cartItemWidth is written to LayoutParams.width on every bind, so it is a pixel size or one of
 * the MATCH_PARENT/WRAP_CONTENT constants.
 */
open class RecapAdapter(fragment: Fragment, val cartItemWidth: Int) : ItemAdapter<RecapAdapter.RecapItem>() {

    init {
        // Only a weak reference is kept, so the adapter does not by itself keep the fragment from
        // being garbage collected.
        fragmentRef = WeakReference(fragment)
        // Built anew so that cropping does not alter the shared photo options
        GLIDE_SHADE_OPTION = zzds.e0(PhotoStyle.FIT_CENTER)
            .format(DecodeFormat.PREFER_RGB_565)
            .sizeMultiplier(AppResources.fontScale)
            .placeholder(R.drawable.placeholder_no_photo)
            .error(R.drawable.placeholder_photo_error)
            .let {
                // circleCrop is added only when the display_circular_shade_photos boolean resource
                // is true. The result replaces the companion value shared by all adapters, so the
                // resources of the most recently constructed adapter decide how shade photos are
                // loaded from then on.
                if (fragment.getResources().getBoolean(R.bool.display_circular_shade_photos)) it.circleCrop() else it
            }
    }

    /**
     * Wraps one RecapContent and reads the adapter's width and Glide helper through outer at bind
     * time.
     */
    open class RecapItem(private val outer: RecapAdapter, item: RecapContent) : BaseListItem<RecapContent, RecapViewHolder>(item) {

        /**
         * Every non-empty row gets a banner holder, which matches the single layout returned by
         * getLayoutResInternal.
         */
        override fun createViewHolderInternal(fastAdapter: FlexibleAdapter<*>, view: View): RecapViewHolder =
            RecapBannerViewHolder(view, fastAdapter)

        override fun createEmptyViewHolderInternal(fastAdapter: FlexibleAdapter<*>, view: View): RecapViewHolder =
            EmptyRecapViewHolder(view, fastAdapter)

        /**
         * Only CART_ITEM content whose cart item is an accessory chooser, product chooser,
         * accessory, shade category chooser or shade is accepted, and all of them share
         * item_recap_banner_part. Any other type throws IllegalArgumentException, and a null
         * cartItem on CART_ITEM content makes the !! throw.
         */
        override fun getLayoutResInternal(): Int =
            when (content().type) {
                RecapContent.ItemType.CART_ITEM -> {
                    val item = content().cartItem!!
                    when (item.type) {
                        ConfigurationViewType.ACCESSORY_CHOOSER,
                        ConfigurationViewType.PRODUCT_CHOOSER,
                        ConfigurationViewType.ACCESSORY,
                        ConfigurationViewType.SHADE_CATEGORY_CHOOSER,
                        ConfigurationViewType.SHADE -> R.layout.item_recap_banner_part
                        else -> throw IllegalArgumentException("Unsupported recap adapter item : ${item.type}")
                    }
                }
                else -> throw IllegalArgumentException("Unsupported recap adapter item : ${content().type}")
            }

        /**
         * The casts below look redundant to the compiler but tie each type tag to the class it
         * must have; a tag whose runtime class differs makes the cast throw ClassCastException.
         */
        @Suppress("RedundantCast")
        override fun bindViewHolderInternal(fastAdapter: FlexibleAdapter<*>, viewHolder: RecapViewHolder, position: Int, payloads: List<*>?) {

            val recapContent = content()
            when (recapContent.type) {
                RecapContent.ItemType.CART_ITEM -> {
                    // The width is set on every bind because holders are recycled between rows.
                    viewHolder.rootView.layoutParams.width = outer.cartItemWidth
                    val cartItemViewHolder: RecapBannerViewHolder = viewHolder as RecapBannerViewHolder
                    val context = cartItemViewHolder.nameView.getContext()
                    val item = recapContent.cartItem!!
                    // Maps the type tag to its concrete class; unsupported tags throw here as
                    // well, just as they do in getLayoutResInternal.
                    item.run {
                        when (type) {
                            ConfigurationViewType.ACCESSORY,
                            ConfigurationViewType.SHADE -> item as ConfigurationViewPart
                            ConfigurationViewType.PRODUCT_CHOOSER -> item as ConfigurationViewProductChooser
                            ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> item as ConfigurationViewCategoryChooser
                            ConfigurationViewType.ACCESSORY_CHOOSER -> item as ConfigurationViewAccessoryChooser
                            else -> throw IllegalArgumentException("Unsupported type $type")
                        }
                    }.let {
                        // Branches on runtime class. ACCESSORY and SHADE both end up in
                        // ConfigurationViewPart, and the four branches differ only in the name
                        // call, photo source, Glide options and fallback drawable.
                        when (it) {
                            is ConfigurationViewPart -> {
                                cartItemViewHolder.nameView.text = it.name(ConfigurationViewItem.Usage.RECAP)
                                cartItemViewHolder.titleView.text = it.title()
                                cartItemViewHolder.titleView.visibility = TextView.VISIBLE
                                if (it.hasPhoto()) {
                                    // Example: a SHADE part with a photo loads with
                                    // GLIDE_SHADE_OPTION, which may be circle-cropped, while an
                                    // ACCESSORY part with a photo uses PHOTO_GLIDE_OPTIONS.
                                    val glideOption = if (it.type == ConfigurationViewType.SHADE) GLIDE_SHADE_OPTION else PHOTO_GLIDE_OPTIONS
                                    outer
                                        .glide(context)
                                        .load(it.photo()!!.asDocument())
                                        .apply(glideOption)
                                        .into(cartItemViewHolder.photoView)
                                } else {
                                    // Without a photo the placeholder is set directly, replacing
                                    // any image a recycled holder was still showing.
                                    cartItemViewHolder.photoView.setImageResource(R.drawable.placeholder_no_photo)
                                }
                            }
                            is ConfigurationViewAccessoryChooser -> {
                                cartItemViewHolder.nameView.text = it.name(ConfigurationViewItem.Usage.RECAP)
                                cartItemViewHolder.titleView.text = it.title()
                                cartItemViewHolder.titleView.visibility = TextView.VISIBLE
                                if (it.hasPhoto()) {
                                    outer
                                        .glide(context)
                                        .load(it.photo()!!.asDocument())
                                        .apply(PHOTO_GLIDE_OPTIONS)
                                        .into(cartItemViewHolder.photoView)
                                } else {
                                    // Accessory choosers fall back to their own default icon
                                    // instead of the generic no-photo placeholder.
                                    cartItemViewHolder.photoView.setImageResource(R.drawable.icon_accessory_chooser_default)
                                }
                            }
                            is ConfigurationViewProductChooser -> {
                                cartItemViewHolder.nameView.text = it.name(ConfigurationViewItem.Usage.RECAP)
                                cartItemViewHolder.titleView.text = it.title()
                                cartItemViewHolder.titleView.visibility = TextView.VISIBLE
                                if (it.hasPhoto()) {
                                    outer
                                        .glide(context)
                                        .load(it.photo()!!)
                                        .apply(PHOTO_GLIDE_OPTIONS)
                                        .into(cartItemViewHolder.photoView)
                                } else {
                                    cartItemViewHolder.photoView.setImageResource(R.drawable.placeholder_no_photo)
                                }
                            }
                            is ConfigurationViewCategoryChooser -> {
                                // Category choosers are named without a Usage argument, unlike the
                                // other three branches.
                                cartItemViewHolder.nameView.text = it.name()
                                cartItemViewHolder.titleView.text = it.title()
                                cartItemViewHolder.titleView.visibility = TextView.VISIBLE
                                if (it.hasPhoto()) {
                                    outer
                                        .glide(context)
                                        .load(it.photo()!!.asDocument())
                                        .apply(PHOTO_GLIDE_OPTIONS)
                                        .into(cartItemViewHolder.photoView)
                                } else {
                                    cartItemViewHolder.photoView.setImageResource(R.drawable.placeholder_no_photo)
                                }
                            }
                        }
                    }

                    // A new listener is built from the bound item on every bind, so a recycled row
                    // never keeps the previous item as its click target.
                    cartItemViewHolder.rootView.setOnClickListener(ConfigurationItemClickListener(item))
                }
                else -> {
                }
            }
        }
    }

    /**
     * Base holder that keeps the row's root view so bind can resize it and attach the click
     * listener.
     */
    open class RecapViewHolder(val rootView: View, fastAdapter: FlexibleAdapter<*>) : CollapsibleViewHolder(rootView, fastAdapter)
    /**
     * Holder for the empty case; it looks up no child views.
     */
    class EmptyRecapViewHolder(view: View, fastAdapter: FlexibleAdapter<*>) : RecapViewHolder(view, fastAdapter)
    /**
     * Holds the three views of item_recap_banner_part, looked up once when the holder is created.
     */
    class RecapBannerViewHolder(view: View, fastAdapter: FlexibleAdapter<*>) : RecapViewHolder(view, fastAdapter) {
        val photoView: TalrerelImageView = view.findViewById(R.id.item_recap_banner_photo)
        val nameView: TextView = view.findViewById(R.id.item_recap_banner_name)
        val titleView: TextView = view.findViewById(R.id.item_recap_banner_title)
    }

    companion object {
        /**
         * Shared by all adapters and built once. It decodes to RGB_565 where possible, which
         * halves bitmap memory compared with ARGB_8888, scales the requested size by
         * AppResources.fontScale, and shows placeholder_no_photo while loading and
         * placeholder_photo_error on failure.
         */
        val PHOTO_GLIDE_OPTIONS: RequestOptions = zzds.e0(PhotoStyle.FIT_CENTER)
            .format(DecodeFormat.PREFER_RGB_565)
            .sizeMultiplier(AppResources.fontScale)
            .placeholder(R.drawable.placeholder_no_photo)
            .error(R.drawable.placeholder_photo_error)
        /**
         * Assigned by each RecapAdapter constructor; reading it before any adapter has been
         * created throws UninitializedPropertyAccessException.
         */
        lateinit var GLIDE_SHADE_OPTION: RequestOptions
    }

}
