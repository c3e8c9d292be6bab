/*
 * Shows configurable targets as fixed-width cards and reports clicks to each registered
 * ChooserListener. Binding sets the title. When a target has a photo, binding shows the photo
 * view, pins the title to the bottom and loads the image through Glide with per-style options.
 * Without a photo, the title is centered and the photo view hidden. Each item caches its photo
 * loader closure and reuses it across binds until the adapter marks its position pending; that
 * drops the cache, so the next bind rebuilds it.
 */
package app.ui.partchooser

import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.text.util.PhotoStyle
import com.talrerel.quadenix.android.interfaces.listeners.ChooserListener
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.objects.runtime.configuration.ConfigurableTarget
import com.bumptech.glide.request.RequestOptions
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

class ConfigurableTargetAdapter(fragment: Fragment) : ItemAdapter<ListItem<ConfigurableTarget<*>, out FlexibleViewHolder>>(
) {

    override fun onItemClick(listItem: ListItem<ConfigurableTarget<*>, out FlexibleViewHolder>, position: Int): Boolean {

        // Being a set, the collection holds each listener once. mutableSetOf keeps insertion
        // order, so listeners hear the selection in the order they were added.
        for (listener in listeners) {
            listener.onConfigurableTargetSelected(listItem.content(), position)
        }

        return false
    }

    val listeners: MutableSet<ChooserListener> = mutableSetOf()

    class ConfigurableTargetItem(val adapter: ConfigurableTargetAdapter, target: ConfigurableTarget<*>) :
        BaseListItem<ConfigurableTarget<*>, ConfigurableTargetHolder>(
        target
    ) {

        override fun getLayoutResInternal() = R.layout.item_part_chooser_configurable_target

        override fun createViewHolderInternal(
            flexibleAdapter: FlexibleAdapter<*>,
            view: View
        ): ConfigurableTargetHolder = ConfigurableTargetViewHolder(view, flexibleAdapter)

        override fun createEmptyViewHolderInternal(
            flexibleAdapter: FlexibleAdapter<*>,
            view: View
        ): ConfigurableTargetHolder = ConfigurableTargetHolder(view, flexibleAdapter)

        override fun bindViewHolderInternal(
            flexibleAdapter: FlexibleAdapter<*>,
            viewHolder: ConfigurableTargetHolder,
            position: Int,
            payloads: List<*>?
        ) {


            // Removing the position both tests and clears the pending mark, so the cached loader
            // is rebuilt only on the first bind after the position was marked.
            if (adapter.pendingPositions.remove(position)) {
                photoLoaderHolder = null
            }

            if (viewHolder is ConfigurableTargetViewHolder) {

                val target = content()


                // A newly built closure captures the target as read from content() during this
                // bind.
                val photoSetter = photoLoaderHolder ?: run {
                    PhotoLoaderHolder().also {
                        it.photoLoader = { source ->
                            val photoPath = target.photo()
                            if (photoPath != null) {
                                val glide = adapter.glide(source.context).load(photoPath)
                                // Never null, because the companion fills an entry for every
                                // PhotoStyle value.
                                val glideRequestOptions = glideOptions[adapter.photoStyle]!!
                                // the last two arguments are the helper's defaults: aspect kept, no background
                                source.set(zzds.x(glide.apply(glideRequestOptions), source, adapter.photoStyle, false, 0))
                            } else
                                source.set(adapter.glide(source.context).load(R.drawable.placeholder_no_photo).apply(fitCenterOptions))
                        }
                        photoLoaderHolder = it
                    }
                }

                viewHolder.titleView.value.text = target.name()

                // Both branches add one rule and remove the other, because a recycled holder keeps
                // the rules from its last bind.
                with(viewHolder.titleView.value.layoutParams as RelativeLayout.LayoutParams) {

                    target.photo()?.let {

                        viewHolder.getPhotoView().visibility = VISIBLE
                        addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        removeRule(RelativeLayout.CENTER_IN_PARENT)

                        // Non-null here: the loader is assigned either during this bind or when
                        // the cached holder was created.
                        photoSetter.photoLoader!!.invoke(viewHolder.getPhotoView())

                    } ?: run {
                        removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                        addRule(RelativeLayout.CENTER_IN_PARENT)
                        viewHolder.getPhotoView().visibility = GONE
                    }
                }

            }
        }

        // Lives on the item rather than the holder, so the cache follows the data when holders are
        // reused.
        var photoLoaderHolder: PhotoLoaderHolder? = null
    }

    class ConfigurableTargetViewHolder(view: View, flexibleAdapter: FlexibleAdapter<*>) :
            ConfigurableTargetHolder(view, flexibleAdapter) {
        /**
         * Looked up only on first access.
         */
        val titleView : Lazy<TalrerelTextView> = (lazy { view.findViewById<TalrerelTextView>(R.id.item_title) })
        private val photoView  : Lazy<TalrerelImageView> = (lazy { view.findViewById<TalrerelImageView>(R.id.item_photo) })

        /**
         * Each card is as wide as the shared item dimension and as tall as the list. The view must
         * already have layout params.
         */
        init {


            val photoSize =
                view.resources.getDimensionPixelOffset(R.dimen.part_chooser_item_size)
            view.layoutParams.height = MATCH_PARENT
            view.layoutParams.width = photoSize
        }

        fun getPhotoView() : TalrerelImageView {
            return photoView.value
        }

        companion object
    }

    /**
     * Plain holder used for empty views; it looks up no child views.
     */
    open class ConfigurableTargetHolder(view: View, flexibleAdapter: FlexibleAdapter<*>) :
            CollapsibleViewHolder(view, flexibleAdapter, false)

    class PhotoLoaderHolder {
        var photoLoader: ((TalrerelImageView) -> Unit)? = null
    }

    /**
     * Fixed at FIT_CENTER, so every photo in this adapter uses that style's options.
     */
    val photoStyle: PhotoStyle = PhotoStyle.FIT_CENTER

    init {
        fragmentRef = WeakReference(fragment)
    }

    companion object {
        @JvmField
        val glideOptions: HashMap<PhotoStyle, RequestOptions> = HashMap()
        @JvmField
        val fitCenterOptions: RequestOptions

        init {

            // Each style gets options that load at 0.75 of the target size, with placeholder and
            // error drawables. For example, a 200px view is loaded at 150px.
            PhotoStyle.values().forEach { photoStyle ->

                glideOptions[photoStyle] = zzds.e0(photoStyle)
                    .sizeMultiplier(0.75f)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)

            }

            // Used only for the no-photo drawable, without the size multiplier or the drawables
            // added above.
            fitCenterOptions = zzds.e0(PhotoStyle.FIT_CENTER)
        }
    }
}
