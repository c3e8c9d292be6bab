/*
 * Shows home slides as list rows and passes each row tap to every registered HomeSlideListener,
 * with the slide and its position. Each slide is wrapped in a SlideItem, which supplies the
 * item_slide layout and builds a SlideViewHolder. On bind, the SlideItem loads the slide's photo
 * through Glide with the shared GLIDE_OPTIONS, or falls back to a plain background colour. Filled
 * rows are resized to a fixed height, while empty placeholder rows keep their layout's own height.
 */
package app.cart

import android.annotation.SuppressLint
import android.content.res.Resources
import android.view.View
import androidx.fragment.app.Fragment
import app.home.listener.HomeSlideListener
import app.support.AppResources
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.ItemAdapter
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import com.talrerel.quadenix.core.model.objects.server.Photo
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

class HomeSlideAdapter(fragment: Fragment) : ItemAdapter<ListItem<*, *>>() {
    /**
     * Listeners are kept in a HashSet, so one added twice is told once per tap, and the order in
     * which listeners are told is not defined.
     */
    val listeners: MutableSet<HomeSlideListener> = HashSet<HomeSlideListener>()
    override fun onItemClick(item: ListItem<*, *>, position: Int): Boolean {
        // Every row must be a SlideItem holding a HomeSlide; any other item type makes these casts
        // throw ClassCastException.
        val slideItem: SlideItem = item as SlideItem
        for (listener in listeners) listener.onHomeSlideSelected(slideItem.content() as HomeSlide, position)
        return false
    }

    fun createSlideItem(slide: HomeSlide): SlideItem {
        return SlideItem(slide)
    }

    // SLIDE ITEM
    inner class SlideItem : BaseListItem<HomeSlide, FlexibleViewHolder> {
        constructor(isEmpty: Boolean, index: Int) : super(isEmpty, index, false)

        constructor(slide: HomeSlide?) : super(slide) {}

        @SuppressLint("CheckResult")
        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: List<*>?
        ) {
            val slideHolder: SlideViewHolder = holder as SlideViewHolder
            val photo: Photo? = (content() as HomeSlide).photo()
            // A slide with no photo, or with a photo that has no URL, takes the else branch.
            if (photo != null && photo.url() != null) {
                slideHolder.photo!!.set(
                    glide(slideHolder.photo.context).load(photo.asDocument()).apply(GLIDE_OPTIONS)
                )
            } else {
                slideHolder.photo!!.setBackgroundColor(
                    AppResources.getColorCompat(
                        slideHolder.photo.context,
                        R.color.background
                    )
                )
                // Clearing the bitmap keeps a recycled holder from still showing the photo of the
                // slide it showed before.
                slideHolder.photo.setImageBitmap(null)
            }
        }

        override fun getLayoutResInternal(): Int {
            return R.layout.item_slide
        }

        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            view: View
        ): FlexibleViewHolder {
            return SlideViewHolder(view, adapter, true)
        }

        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            view: View
        ): FlexibleViewHolder {
            return SlideViewHolder(view, adapter, false)
        }
    }

    // SLIDE VIEW HOLDER
    class SlideViewHolder(view: View, adapter: FlexibleAdapter<*>, isEmpty: Boolean) :
        CollapsibleViewHolder(view, adapter) {
        val photo: TalrerelImageView? = view.findViewById<TalrerelImageView>(R.id.item_slide_photo)

        init {
            // Only filled rows get the fixed height; getDimensionPixelOffset truncates the
            // dimension to whole pixels.
            if (!isEmpty) {
                val res: Resources = view.getResources()
                val height: Int = res.getDimensionPixelOffset(R.dimen.homeslides_recyclers_item_height)
                view.getLayoutParams().height = height
            }
        }
    }

    companion object {
        /**
         * All slides share one options object: decode size scaled by AppResources.fontScale,
         * RGB_565 at two bytes per pixel with no alpha, centre-cropped, and the error drawable
         * when a load fails.
         */
        val GLIDE_OPTIONS: RequestOptions = RequestOptions().sizeMultiplier(AppResources.fontScale)
            .format(DecodeFormat.PREFER_RGB_565).centerCrop().error(R.drawable.placeholder_photo_error) as RequestOptions
    }

    init {
        // A WeakReference does not keep the fragment from being garbage collected.
        fragmentRef = WeakReference<Fragment>(fragment)
    }

    // For HomeSlideGridFragment.
    /** The adapter's main-thread handler, to post a change after the current one. */
    val handler: android.os.Handler get() = mHandler
}
