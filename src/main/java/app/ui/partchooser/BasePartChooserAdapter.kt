/*
 * Base for part chooser list adapters whose items carry content of a comparable type T. Every
 * category item inflates the same layout. Its holder fixes its size along the list's axis to one
 * shared dimension, so rows or columns line up. The adapter holds the hosting fragment only
 * through a weak reference. One set of Glide request options per photo style is built once in the
 * companion and shared by all adapter instances.
 */
package app.ui.partchooser

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.text.util.PhotoStyle
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.bumptech.glide.request.RequestOptions
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

abstract class BasePartChooserAdapter<T : Comparable<T>> constructor(
    fragment: Fragment,
    val circularCrop: Boolean
)
    :
    ItemAdapter<ListItem<T, out FlexibleViewHolder>>(
) {

    /**
     * Because the class is inner, each item holds a reference to its adapter instance. Subclasses
     * supply the holder, and the layout is fixed here.
     */
    abstract inner class CategoryItem<VIEWHOLDER : CategoryItemHolder> : BaseListItem<T, VIEWHOLDER> {


        constructor(enabled: Boolean, position: Int, hidden: Boolean) : super(enabled, position, hidden)
        constructor(t: T) : super(t)

        override fun getLayoutResInternal() = R.layout.item_part_chooser_category
    }

    @Suppress("MemberVisibilityCanBePrivate")
    abstract class CategoryItemHolder(view: View, flexibleAdapter: FlexibleAdapter<*>, horizontal: Boolean) : CategoryHolder(view, flexibleAdapter) {

        val titleView: TextView = view.findViewById(R.id.item_part_chooser_title)
        val photoView: TalrerelImageView = view.findViewById(R.id.item_chooser_photo)

        /**
         * The view must already carry layout params. A horizontal list gets a fixed width and full
         * height, and a vertical list the reverse. For example, with an item size of 120px, a
         * horizontal item is 120px wide and as tall as the list.
         */
        init {
            val itemSize = view.resources.getDimensionPixelOffset(R.dimen.part_chooser_item_size)
            if (horizontal) {
                view.layoutParams.height = MATCH_PARENT
                view.layoutParams.width = itemSize


            } else {
                view.layoutParams.height = itemSize
                view.layoutParams.width = MATCH_PARENT
            }
        }
    }


    abstract class CategoryHolder(val rootView: View, flexibleAdapter: FlexibleAdapter<*>) :
        CollapsibleViewHolder(rootView, flexibleAdapter, false)

    class EmptyCategoryHolder(view: View, flexibleAdapter: FlexibleAdapter<*>) : CategoryHolder(view, flexibleAdapter)

    init {
        /**
         * Held weakly so the adapter does not keep the fragment alive after it is gone.
         */
        this.fragmentRef = WeakReference(fragment)
    }

    var photoStyle: PhotoStyle = PhotoStyle.FIT_CENTER

    companion object {
        @JvmField
        val glideOptionsByStyle: MutableMap<PhotoStyle, RequestOptions> = HashMap()

        /**
         * Runs once when the class loads and gives every PhotoStyle value an entry, so lookups by
         * style always find one.
         */
        init {
            PhotoStyle.values().forEach { photoStyle ->
                glideOptionsByStyle[photoStyle] = zzds.e0(photoStyle)
                    .sizeMultiplier(0.75f)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
