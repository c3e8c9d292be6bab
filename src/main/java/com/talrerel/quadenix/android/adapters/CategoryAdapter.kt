/*
 * Shows catalog categories as a RecyclerView list of section headers and cells, styled by the
 * adapter's cell and header styles. When a cell or header is bound, the companion's resolveState
 * builds an ImageBinding once per item and caches it on the item. That binding holds a loader
 * which either loads a category photo or random asset, or only sets a background. The chosen
 * loader is then run on the holder's background view. Clicks on leaf categories go out to the
 * registered CategoryListener set.
 */
package com.talrerel.quadenix.android.adapters

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.main.base.android.catalog.listeners.CategoryListener
import app.cart.CategoryBackgroundSetter
import app.cart.CategoryPhotoLoader
import app.support.AppResources
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.ChooserHeaderItem
import app.ui.recycler.item.GenericListItem
import app.ui.recycler.item.ListItem
import app.data.db.DataLayer
import app.documents.cache.DocumentCache
import app.text.util.PhotoStyle
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.Category
import com.bumptech.glide.request.RequestOptions
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.HashSet
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * [ItemAdapter] to display a list of
 * [Category].
 */
class CategoryAdapter(
    fragment: Fragment,
    val defaultCellStyle: CellStyle,
    private val headerStyle: HeaderStyle,
    private val mPhotoStyle: PhotoStyle,
    private val randomAssets: List<String>
) : ItemAdapter<ListItem<Category, *>>() {
    /**
     * Read by every CategoryItem at layout, view-holder creation and bind time, so changing it
     * affects only items laid out or bound afterwards.
     */
    var cellStyle: CellStyle

    init {
        // Keeps the fragment only through a WeakReference, so the adapter does not hold it alive.
        fragmentRef = WeakReference(fragment)
        setDisplayHeadersAtStartUp(true)
        cellStyle = defaultCellStyle
        // The cache lives in the companion and is shared by all adapters, so building any new
        // adapter empties it for every instance.
        catalogPhotoStyles.clear()
    }

    /**
     * A HashSet, so adding the same listener twice notifies it once, and notification order is not
     * fixed.
     */
    val listeners = HashSet<CategoryListener>()

    /* ******************************* RecyclerAdapter ******************************* */

    // Notifies the listeners only for categories without children.
    override fun onItemClick(
        item: ListItem<Category, *>,
        position: Int
    ): Boolean {
        // Categories that still have children notify no listener; false is returned in every case.
        if (item.content().categoryChildren().isEmpty()) {
            for (listener in listeners) {
                listener.onCategorySelected(
                    item.content(),
                    position
                )
            }
        }
        return false
    }

    /* ******************************* Internal things ******************************* */
    enum class CellStyle(
        @DimenRes internal val heightDimen: Int,
        internal val minLines: Int,
        internal val hasBackground: Boolean,
        @ColorRes internal val backgroundColor: Int,
        internal val hasPhoto: Boolean,
        internal val hasSubtitle: Boolean
    ) {
        /**
         * The first three styles pass -1 as minLines and show subtitles; the two tiny styles use
         * two minimum lines and hide subtitles.
         */
        BASIC(
            R.dimen.category_recyclers_item_height, -1, true, R.color.item_background, true, true),
        SMALL(
            R.dimen.category_recyclers_small_item_height, -1, true, R.color.item_background, true, true),

        NO_PHOTO(
            R.dimen.category_recyclers_no_photo_item_height, -1, true, R.color.item_background, false, true),
        TINY_PHOTO(
            R.dimen.category_recyclers_tiny_item_height, 2, false, R.color.item_background, true, false),
        TINY_SIDE_PHOTO(
            R.dimen.category_recyclers_side_photo_item_height, 2, true, R.color.grey_200, true, false);

    }

    /**
     * A category cell, or an empty placeholder cell built from the isEmpty and level constructor,
     * whose image binding is cached in state.
     */
    inner class CategoryItem : GenericListItem<Category, CategoryViewHolder, HeaderItem>,
        StatefulCategory
    {

        /* ******************************* Binding ******************************* */
        private var state: ImageBinding? = null

        override fun setState(state: ImageBinding) {
            this.state = state
        }

        override fun state(): ImageBinding? {
            return state
        }

        /* ******************************* Constructors ******************************* */
        constructor(isEmpty: Boolean, level: Int) : super(isEmpty, level)

        constructor(category: Category, headerItem: HeaderItem?) : super(category, headerItem)

        /* ******************************* Accessors ******************************* */
        override fun category(): Category {
            return content()
        }

        @LayoutRes
        override fun getLayoutResInternal(): Int {
            // BASIC, SMALL and TINY_PHOTO share one layout and differ only through the style
            // fields applied at bind and creation time.
            return when (cellStyle) {
                CellStyle.BASIC, CellStyle.SMALL -> `R`.`layout`.`item_category`
                CellStyle.NO_PHOTO -> `R`.`layout`.`item_category_no_photo`
                CellStyle.TINY_PHOTO -> `R`.`layout`.`item_category`
                CellStyle.TINY_SIDE_PHOTO -> `R`.`layout`.`item_category_side_photo`
                else -> throw IllegalArgumentException("Unsupported cell style : " + cellStyle)
            }
        }

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: CategoryViewHolder,
            position: Int,
            payloads: List<Any?>?
        ) {
            // A cached binding built while photos were off has no loader; dropping it makes
            // resolveState build one for the current photo style, so the call below never meets a
            // null loader.
            if (cellStyle.hasPhoto && state?.imageLoader == null) state = null
            // Returns the cached binding if there is one, otherwise builds and caches a new one.
            val binding =
                resolveState(this@CategoryAdapter, this, position, false, cellStyle.hasPhoto)
            holder.nameView.text = content().name
            holder.nameView.minLines = cellStyle.minLines

            // Some layouts have no subtitle view, so the lookup can be null.
            if (holder.subtitleView != null) {
                val subtitle = content().subtitle
                // A null or empty subtitle hides the view even when the style allows subtitles.
                if (subtitle == null || subtitle.length == 0) {
                    holder.subtitleView.visibility = View.GONE
                } else {
                    if (cellStyle.hasSubtitle) {
                        holder.subtitleView.visibility = View.VISIBLE
                        holder.subtitleView.text = subtitle
                    } else {
                        holder.subtitleView.visibility = View.GONE
                    }
                }
            }

            // Without a background the text container is cleared rather than left with a
            // background from a recycled view.
            if (cellStyle.hasBackground) {
                holder.textContainer.setBackgroundResource(cellStyle.backgroundColor)
            } else {
                holder.textContainer.background = null
            }

            // Runs either the photo loader or the background setter chosen in resolveState on the
            // holder's background view.
            if (cellStyle.hasPhoto) {
                // A cached binding without a loader was dropped above, so the loader is set here.
                binding.imageLoader!!.invoke(holder.backgroundView)
            }
        }

        // Sets the row height on the inflated view's existing layout params from the style's
        // dimension before the holder is built, so it needs params to be present.
        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): CategoryViewHolder {
            (itemView.layoutParams as ViewGroup.LayoutParams).apply { this.height = itemView.resources.getDimensionPixelOffset(cellStyle.heightDimen) }
            return CategoryViewHolder(
                itemView,
                adapter
            )
        }

        // Empty placeholder cells get the same holder type but keep the layout's own height.
        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            itemView: View
        ): CategoryViewHolder {
            return CategoryViewHolder(
                itemView,
                adapter
            )
        }
    }

    /**
     * hasPhoto picks the header layout and decides whether a header image loader is built and run.
     */
    enum class HeaderStyle(internal val hasPhoto: kotlin.Boolean) {
        SIMPLE(false), WITH_PHOTO(true);
    }

    inner class HeaderItem(content: Category) : ChooserHeaderItem<Category>(content),
        StatefulCategory
    {

        /* ******************************* Binding ******************************* */
        private var state: ImageBinding? = null

        // Called by resolveState the first time the header is bound; later binds reuse this
        // binding.
        override fun setState(binding: ImageBinding) {
            this.state = binding
        }

        override fun state(): ImageBinding? {
            return state
        }

        override fun bindViewHolder(
            recyclerAdapter: FlexibleAdapter<IFlexible<*>>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            // Assumes the holder came from createViewHolder below, which always builds a
            // CategoryViewHolder.
            val viewHolder = holder as CategoryViewHolder
            val binding =
                resolveState(this@CategoryAdapter, this, position, true, headerStyle.hasPhoto)
            // The name view is looked up by id, so a header layout lacking it yields null and the
            // name is skipped.
            if (viewHolder.nameView != null) {
                viewHolder.nameView.text = content().name
            }
            // headerStyle never changes for the adapter, so the binding built with this flag
            // always has a loader here.
            if (headerStyle.hasPhoto) {
                binding.imageLoader!!.invoke(viewHolder.backgroundView)
            }
        }

        /* ******************************** Accessors ******************************** */
        override fun category(): Category {
            return content()
        }

        /* ******************************* Internal things ******************************* */
        override fun createViewHolder(
            view: View,
            adapter: FlexibleAdapter<IFlexible<*>>
        ): FlexibleViewHolder {
            return CategoryViewHolder(
                view,
                adapter
            )
        }

        @LayoutRes
        override fun getLayoutRes(): Int {
            return when (headerStyle) {
                HeaderStyle.SIMPLE -> `R`.`layout`.`item_category_header`
                HeaderStyle.WITH_PHOTO -> `R`.`layout`.`item_category_header_withphoto`
            }
        }
    }

    /**
     * Views are looked up once when the holder is created and reused on every rebind.
     */
    class CategoryViewHolder(itemView: View, adapter: FlexibleAdapter<*>) :
        CollapsibleViewHolder(itemView, adapter) {
        val nameView = itemView.findViewById<TextView>(`R`.`id`.`item_category_name`)
        val subtitleView: TextView? = itemView.findViewById(`R`.`id`.`item_category_subtitle`)
        val backgroundView = itemView.findViewById<TalrerelImageView>(`R`.`id`.`item_category_background`)
        // Falls back to the item view when the layout has no text container.
        val textContainer =
            itemView.findViewById<View>(`R`.`id`.`item_category_text_container`) ?: itemView


    }

    /**
     * Lets resolveState read and cache an image binding on cells and headers alike.
     */
    interface StatefulCategory {
        fun setState(binding: ImageBinding)
        fun state(): ImageBinding?

        /**
         * Get the category to load.
         */
        fun category(): Category
    }

    /**
     * Either a photo loader or a background setter; when neither is needed the loader stays null.
     */
    class ImageBinding {
        /**
         * Null when no photo is displayed for the item.
         */
        var imageLoader: ((TalrerelImageView) -> (Unit))? = null
    }

    /**
     * Members here are shared by every CategoryAdapter instance.
     */
    companion object {
        /**
         * Glide request options for each photo style.
         */
        val GLIDE_OPTIONS: HashMap<PhotoStyle, RequestOptions> =
            HashMap<PhotoStyle, RequestOptions>().apply {
                // Builds one options entry per PhotoStyle when the companion is first initialized,
                // so the font scale used is the one read at that moment.
                for (value in PhotoStyle.values()) {
                    set(
                        value,
                        zzds.e0(value)
                            .sizeMultiplier(AppResources.fontScale)
                            .placeholder(`R`.`drawable`.`placeholder_no_photo`)
                            .error(`R`.`drawable`.`placeholder_photo_error`)
                    )
                }
            }

        /**
         * Maps a catalog id to its photo style so the database is queried at most once per catalog
         * until an adapter is created again.
         */
        @SuppressLint("UseSparseArrays")
        private val catalogPhotoStyles = HashMap<Long, PhotoStyle>()

        /**
         * Resolves the image binding of an item and stores it in the item's state.
         *
         * @param position To find the random image. Normalized to a cyclic value if it is too big.
         * @param fallback If false, no image loader is set for the item.
         */
        private fun resolveState(
            adapter: CategoryAdapter,
            item: StatefulCategory,
            position: Int,
            isHeader: Boolean,
            fallback: Boolean
        ): ImageBinding {
            // A cached binding wins, so the random asset chosen from the first bound position
            // stays with the item even if it later moves.
            val state = item.state()
            if (state != null) {
                return state
            }

            // True for non-header cells that have a background color.
            val invertOverlayColor =
                !isHeader && adapter.cellStyle.hasBackground
            val category = item.category()
            val newState = ImageBinding().apply {
                // When photos are off for this item, no loader is created at all.
                if (fallback) {
                    val photo = category.photo()
                    val pathOrUrl =
                        if (photo != null) {
                            // A category that has a photo with a null or empty URL gets no random
                            // asset and falls through to the background setter.
                            if (!photo.url().isNullOrEmpty()) {
                                DocumentCache.pathOrUrl(photo.asDocument())
                            } else {
                                null
                            }
                        } else if (adapter.randomAssets.isNotEmpty()) {
                            // With three assets, position 7 gives 7 % 3 = 1, so the second asset
                            // is used.
                            val assetPosition = position % adapter.randomAssets.size
                            "file:///android_asset/randomcategories/${adapter.randomAssets[assetPosition]}"
                        } else {
                            null
                        }

                    if (pathOrUrl == null) {
                        // No photo source, so the loader only sets a background, using the overlay
                        // flag.
                        imageLoader = CategoryBackgroundSetter(adapter, invertOverlayColor)
                    } else {
                        val style = when (adapter.mPhotoStyle) {
                                // PARENT_POLICY takes the photo style from the category's catalog
                                // instead of the adapter.
                                PhotoStyle.PARENT_POLICY -> {
                                    if (catalogPhotoStyles.containsKey(category.catalog().id)) {
                                        catalogPhotoStyles[category.catalog().id]
                                    } else {
                                        // On a cache miss the style is read through DataLayer
                                        // using the category id and then stored under the catalog
                                        // id.
                                        DataLayer.instance!!.catalogs().findByCategory(category.id())!!
                                            .catalogThumbnailPhotoStyle()
                                            .also {
                                                catalogPhotoStyles[category.catalog().id] = it!!
                                            }
                                    }
                                }
                                else -> adapter.mPhotoStyle
                            }
                        imageLoader =
                            CategoryPhotoLoader(adapter, pathOrUrl, style, invertOverlayColor)
                    }
                } else {
                    imageLoader = null
                }
            }
            // Stored on the item so the next bind returns it from the early exit above.
            item.setState(newState)
            return newState
        }
    }
}
