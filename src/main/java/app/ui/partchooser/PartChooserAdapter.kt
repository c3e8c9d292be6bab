/*
 * Builds and binds the rows of a part chooser list on top of FlexibleAdapter. Each row wraps a
 * PartChooserItem whose type ordinal (0 empty, 1 header, 2 part, 3 theme) picks its layout, the
 * views its PartChooserViewHolder looks up and its bind path. Headers come from createHeaderItem
 * and content rows from createContentItem, and both inner item classes read the adapter's display
 * toggles, such as isLightTheme, isVertical and fadePhoto, when they choose a layout or bind. A
 * content row computes a PartChooserItemState once and caches it until its position appears in
 * pendingPositions, then fills the view holder and runs a loading-step animation. Clicks and
 * selections on part and theme rows are forwarded to the registered PartChooserListener set.
 */
package app.ui.partchooser

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem.PartChooserItemType
import com.talrerel.quadenix.core.model.objects.server.BasePart
import app.events.listener.PartChooserListener
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.ChooserHeaderItem
import app.ui.recycler.item.GenericListItem
import app.ui.recycler.item.ListItem
import app.analytics2.AppController
import app.project.state.ProjectController.StepStatus
import app.text.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * The fragment is kept only through a weak reference. The configuration is passed to the project
 * store whenever a row's loading step is looked up.
 */
class PartChooserAdapter(
    fragment: Fragment,
    val configuration: Configuration,
    val isVertical: Boolean
) : ItemAdapter<ListItem<PartChooserItem, out FlexibleViewHolder>>() {

    /**
     * Listeners notified of item actions.
     */
    val mListeners = HashSet<PartChooserListener>()

    /**
     * Use to specify the image style for glide.
     */
    var photoStyle: PhotoStyle = PhotoStyle.FIT_CENTER

    /**
     * Toggles for visual elements.
     */
    var isLightTheme = false
    /**
     * Read only in the light theme, where it picks the round mini content layout over the plain
     * mini one.
     */
    var isRoundMini = false
    /**
     * Read once from a boolean resource at construction. The delete button shows only when this
     * flag, the row's selection and its removable flag are all true.
     */
    var deleteButtonEnabled: Boolean = fragment.resources.getBoolean(
        R.bool.enable_part_chooser_delete_button)
    /**
     * When fadePhoto or fadeText is set, a part row shows alpha 1.0 if its position is selected
     * and 0.3 otherwise. The two flags choose whether the photo, the text or both are faded.
     */
    var fadePhoto = false
    var fadeText = false
    /**
     * Applied only to part rows in the light theme, as both the width and the height of the row
     * view. Null keeps the layout's own size.
     */
    var photoSizePx: Int? = null

    /**
     * Notifies listeners when a part or theme item is removed.
     *
     * @param item     Removed item.
     * @param position Position of the removed item.
     * @return Always false.
     */
    override fun onItemClick(
        item: ListItem<PartChooserItem, out FlexibleViewHolder>, position: Int): Boolean {
        // A null type gives a null ordinal and falls to the empty branch, so only ordinals 2 and 3
        // reach listeners. Because mListeners is a HashSet, a listener added twice is called once,
        // and the call order is not fixed.
        when (item.content().type()?.ordinal) {
            // part or theme item
            2, 3 -> for (listener in mListeners) {
                listener.onItemClicked(item.content(), position)
            }
            else -> {
            }
        }
        return false
    }

    /**
     * Notifies listeners about the given item when it holds a part.
     */
    fun notifyPartItemListeners(item: ListItem<PartChooserItem, out FlexibleViewHolder>, position: Int) {
        // Unlike onItemClick, theme rows are not forwarded here; only PART_ITEM content reaches
        // onItemSelected.
        if (item.content().type() == PartChooserItemType.PART_ITEM) {
            for (listener in mListeners) {
                listener.onItemSelected(item.content(), position)
            }
        }
    }

    /**
     * Header and content items are inner classes that need this adapter instance, so they are
     * built through these factory methods.
     */
    fun createHeaderItem(chooserItem: PartChooserItem): PartChooserHeaderItem {
        return PartChooserHeaderItem(chooserItem)
    }

    /**
     * Creates item for given content.
     *
     * @param chooserItem Mandatory content.
     * @param header      Optional group header.
     */
    fun createContentItem(
        chooserItem: PartChooserItem,
        header: PartChooserHeaderItem?): ListItem<PartChooserItem, out FlexibleViewHolder> {
        // The header may be null for a row that belongs to no group.
        return PartChooserContentItem(chooserItem, header)
    }

    /**
     * Holds the computed display state of a content item.
     */
    class PartChooserItemState {
        /**
         * A null value hides the price view. Parts leave it null in the light theme, while themes
         * always take their list price.
         */
        var priceText: String? = null
        /**
         * Set to DONE when the project store finds no step for the item. Its ordinal selects the
         * animation in animateLoadingStep.
         */
        var loadingStep: StepStatus? = null
        /**
         * True only when a step exists and its instanceId is above 0. This chooses the downloading
         * text over the loading text.
         */
        var isLoading = false
        /**
         * Called on every bind with the row's photo view. Parts get a PartPhotoLoader and themes
         * get a PhotoPathLoader.
         */
        var photoLoader: ((TalrerelImageView) -> Unit)? = null
        /**
         * Only parts set this, from part.isRemovable(true); themes keep false.
         */
        var isRemovable = false
    }

    /**
     * Companion properties and the init block run in source order on first use, so
     * glideOptionsByStyle is filled before centerCropOptions is built.
     */
    companion object {
        /**
         * Glide options for each photo style.
         */
        val glideOptionsByStyle: MutableMap<PhotoStyle, RequestOptions> = LinkedHashMap()

        /**
         * Same placeholder and error drawables and 0.75 multiplier as the per-style options,
         * applied on top of centerCrop() rather than a PhotoStyle base.
         */
        val circleCropOptions: RequestOptions = RequestOptions().centerCrop()
            .sizeMultiplier(0.75f)
            .placeholder(R.drawable.placeholder_no_photo)
            .error(R.drawable.placeholder_photo_error)
            .circleCrop()

        /**
         * Adds one entry per PhotoStyle, kept in declaration order by the LinkedHashMap. Each
         * entry gets the 0.75 size multiplier and the same placeholder and error drawables.
         */
        init {
            for (style in PhotoStyle.values()) {
                glideOptionsByStyle[style] = zzds.e0(style)
                    .sizeMultiplier(0.75f)
                    .placeholder(R.drawable.placeholder_no_photo)
                    .error(R.drawable.placeholder_photo_error)
            }
        }

        /**
         * Unlike the map entries, this one gets no size multiplier and no placeholder or error
         * drawable.
         */
        val centerCropOptions: RequestOptions = zzds.e0(PhotoStyle.CENTER_CROP)
    }

    /**
     * Runs after the property initialisers above, so deleteButtonEnabled has already been read
     * from the fragment's resources.
     */
    init {
        // A WeakReference does not stop the fragment from being garbage collected.
        fragmentRef = WeakReference(fragment)
        // RecyclerView throws if stable ids are changed after an observer is registered, so this
        // is set in the constructor.
        setHasStableIds(true)
        configuration.furniture().catalog()
    }

    /**
     * Sub item for header adapter items.
     */
    inner class PartChooserHeaderItem
        /**
         * Header items support only type ordinal 1; any other type throws from getLayoutRes and
         * bindViewHolder.
         */
        constructor(item: PartChooserItem):
        ChooserHeaderItem<PartChooserItem>(item) {

        // Makes the same light or regular header layout choice as
        // PartChooserContentItem.getLayoutResInternal for ordinal 1.
        override fun getLayoutRes(): Int {
            return when (content().type()?.ordinal) {
                // header
                1 -> {
                    if (isLightTheme) {
                        R.layout.item_part_chooser_header_light
                    } else {
                        R.layout.item_part_chooser_header
                    }
                }
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

        /**
         * Creates the view holder of this header item.
         * @param view View reference attached.
         * @param fastAdapter Adapter attached.
         * @return PartChooserViewHolder for header, null when creation fails.
         */
        override fun createViewHolder(view: View,
                                      fastAdapter: FlexibleAdapter<IFlexible<*>>): FlexibleViewHolder? {
            // Errors in the view holder constructor, such as the IllegalArgumentException for an
            // unknown type, are printed. They produce a null result instead of propagating.
            var result: PartChooserViewHolder? = null
            try {
                result = PartChooserViewHolder(
                    view, content().type(), fastAdapter, isVertical, isLightTheme)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        override fun bindViewHolder(
            fastAdapter: FlexibleAdapter<IFlexible<*>>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: List<Any?>) {
            // The cast assumes the holder was built by createViewHolder above for the same item.
            val viewHolder = holder as PartChooserViewHolder
            // The view holder sets titleView for ordinal 1, so the non-null assertion holds for
            // headers.
            when (content().type()?.ordinal) {
                // header
                1 -> viewHolder.titleView!!.text = content().text()
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }
    }

    /**
     * Content item that actually contains information related to choosable part.
     */
    inner class PartChooserContentItem : GenericListItem<PartChooserItem, FlexibleViewHolder, PartChooserHeaderItem> {
        constructor(enabled: Boolean, position: Int, selectable: Boolean):
            super(enabled, position, selectable) {}

        constructor(item: PartChooserItem, header: PartChooserHeaderItem?):
            super(item, header) {}

        /**
         * Cached display state. Null means it is rebuilt on the next bind of a part or theme row.
         */
        var currentState: PartChooserItemState? = null

        // For PartPhotoLoader, PhotoPathLoader and ChooserItemClickListener.
        /** The adapter listing this item. */
        val adapter: PartChooserAdapter
            get() = this@PartChooserAdapter

        /**
         * The holder is assumed to be a PartChooserViewHolder made by createViewHolderInternal for
         * the same type and theme.
         */
        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: List<Any?>?) {

            val viewHolder = holder as PartChooserViewHolder
            val content: PartChooserItem
            val isSelected: Boolean
            val part: BasePart<*>?
            if (pendingPositions.remove(position)) {
                // Cached state is dropped so that it gets rebuilt.
                currentState = null
            }
            // Just before this, a position found in pendingPositions is removed from it and the
            // cached state is cleared. The flagged row then rebuilds its price, step and loader
            // once, and later binds reuse the cache.
            when (content().type()?.ordinal) {
                0 -> {
                    // Empty item: nothing to bind.
                }
                // header
                1 -> viewHolder.titleView!!.text = content().text()
                // part item
                2 -> {
                    content = content()
                    part = content.part()
                    // A part row must carry a part on the bind that builds its state, because
                    // currentState is asserted non-null right after.
                    if (part != null && currentState == null) {
                        val state = PartChooserItemState()
                        // Light rows show no price, so the text stays null there.
                        if (!isLightTheme) {
                            state.priceText =
                                part.priceAsStringForList()
                        }
                        // Asks the project store for this item's step within the adapter's
                        // configuration; null means no step was found.
                        val stepStatus = AppController.getInterfaceStore().getProjectStoreState()
                            .findItemStep(configuration, content)
                        // For example, finding no step gives DONE and isLoading false. A step with
                        // instanceId 0 keeps its own step but still reports isLoading false.
                        state.loadingStep = if (stepStatus != null) stepStatus.step else StepStatus.DONE
                        state.isLoading = (stepStatus != null
                                && stepStatus.instanceId > 0)
                        val photo = content.photo()
                        // The loader is created once with the part and content, then reused on
                        // every bind of this row.
                        state.photoLoader = PartPhotoLoader(photo, this, part, content)
                        state.isRemovable = part.isRemovable(true)
                        currentState = state
                    }
                    val itemState = currentState!!
                    // Read again from content() instead of from the cached state, so the name and
                    // subtitle follow the current part on each bind.
                    val partContent = content().part()
                    viewHolder.titleView?.text = partContent.name()
                    if (!isLightTheme) {
                        val subTitle = partContent.subtitle()
                        if (subTitle != null) {
                            // The view holder looks up subtitleView and price only outside the
                            // light theme, which is why this branch alone touches them.
                            viewHolder.subtitleView!!.visibility = View.VISIBLE
                            viewHolder.subtitleView!!.text = subTitle
                        } else {
                            viewHolder.subtitleView!!.visibility = View.GONE
                        }
                        if (itemState.priceText != null) {
                            viewHolder.price.visibility = View.VISIBLE
                            viewHolder.price.text = itemState.priceText
                        } else {
                            viewHolder.price.visibility = View.GONE
                        }
                    } else {
                        // For example, a photoSizePx of 120 makes the row view 120 by 120 pixels.
                        val size = photoSizePx
                        if (size != null) {
                            viewHolder.itemView.layoutParams.width = size
                            viewHolder.itemView.layoutParams.height = size
                        }
                    }
                    // The photo loads on every bind, not only when the state is built, because the
                    // holder may have been recycled from another row.
                    itemState.photoLoader!!
                        .invoke(viewHolder.photo)
                    // Selection is checked by adapter position, so the fade and the delete button
                    // follow whichever row currently sits at this position.
                    isSelected = selectedPositions.contains(position)
                    if (fadePhoto || fadeText) {
                        val alphaItem = if (isSelected) {
                            1.0f
                        } else {
                            // Unselected rows are dimmed to 30 percent opacity.
                            0.3f
                        }
                        if (fadeText) {
                            viewHolder.titleView?.alpha = alphaItem
                            viewHolder.subtitleView?.alpha = alphaItem
                        }
                        if (fadePhoto) {
                            viewHolder.photo.alpha = alphaItem
                        }
                    }
                    // The delete view is optional; findViewById leaves the field null when the
                    // layout has none.
                    if (viewHolder.deleteButton != null) {
                        val displayDeleteButton = (deleteButtonEnabled
                                && isSelected && itemState.isRemovable)
                        viewHolder.deleteButton!!.visibility = if (displayDeleteButton) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                        // The click listener is cleared when the button is hidden, so a recycled
                        // holder keeps no handler bound to an earlier row.
                        if (displayDeleteButton) {
                            viewHolder.deleteButton!!.setOnClickListener(ChooserItemClickListener(
                                this, isSelected, itemState, position))
                        } else {
                            viewHolder.deleteButton!!.setOnClickListener(null)
                        }
                    }
                    // Runs last, after currentState is set, because animateLoadingStep reads it.
                    animateLoadingStep(viewHolder)
                }
                // theme item
                3 -> {
                    content = content()
                    val theme = content.theme()
                    // Theme rows take a price in both themes and never set isRemovable.
                    if (theme != null && currentState == null) {
                        currentState = PartChooserItemState()
                        currentState!!.priceText =
                            theme.priceAsStringForList()
                        val stepStatus = AppController.getInterfaceStore().getProjectStoreState()
                            .findItemStep(configuration, content)
                        currentState!!.loadingStep = if (stepStatus != null) stepStatus.step else StepStatus.DONE
                        currentState!!.isLoading = (stepStatus != null
                                && stepStatus.instanceId > 0)
                        val photo = content.photo()
                        // The theme loader gets only the photo path and this item, with no part or
                        // content.
                        currentState!!.photoLoader = PhotoPathLoader(this, photo)
                    }
                    val itemState = currentState!!
                    val itemTheme = content().theme()
                    viewHolder.titleView?.text = itemTheme.name()
                    // In the light theme only the title and photo are bound for themes. Unlike
                    // parts, photoSizePx is not applied here.
                    if (!isLightTheme) {
                        val subValue = itemTheme.subtitle()
                        if (subValue != null) {
                            viewHolder.subtitleView!!.visibility = View.VISIBLE
                            viewHolder.subtitleView!!.text = subValue
                        } else {
                            viewHolder.subtitleView!!.visibility = View.GONE
                        }
                        if (itemState.priceText != null) {
                            viewHolder.price.visibility = View.VISIBLE
                            viewHolder.price.text = itemState.priceText
                        } else {
                            viewHolder.price.visibility = View.GONE
                        }
                    }
                    itemState.photoLoader!!.invoke(viewHolder.photo)
                    animateLoadingStep(viewHolder)
                }
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

        /**
         * The ordinal 0 and 1 layouts match the sizing in PartChooserViewHolder.prepareLayout. For
         * ordinals 2 and 3, isRoundMini matters only when isLightTheme is set.
         */
        override fun getLayoutResInternal(): Int {
            return when (content().type()?.ordinal) {
                // empty item
                0 -> R.layout.item_part_chooser_empty
                // header
                1 -> {
                    if (isLightTheme) {
                        R.layout.item_part_chooser_header_light
                    } else {
                        R.layout.item_part_chooser_header
                    }
                }
                // part or theme item
                2, 3 -> {
                    if (isLightTheme) {
                        if (isRoundMini) {
                            R.layout.item_part_chooser_content_mini_round
                        } else R.layout.item_part_chooser_content_mini
                    } else {
                        R.layout.item_part_chooser_content
                    }
                }
                else -> throw IllegalArgumentException("Unsupported part chooser item type")
            }
        }

        override fun createViewHolderInternal(
            fastAdapter: FlexibleAdapter<*>, view: View): FlexibleViewHolder {
            // isVertical and isLightTheme must match the flags used by getLayoutResInternal,
            // because the holder skips views that the light layouts are not looked up for.
            return PartChooserViewHolder(view, content().type(), fastAdapter,
                isVertical, isLightTheme)
        }

        /**
         * Uses the short constructor, which sizes nothing, looks up no child views and leaves
         * every lateinit field unset.
         */
        override fun createEmptyViewHolderInternal(
            fastAdapter: FlexibleAdapter<*>, headerView: View): FlexibleViewHolder {
            return PartChooserViewHolder(
                headerView, fastAdapter)
        }

        /**
         * Maps loadingStep ordinals 0 to 3 onto an animation. In the light theme, 0 and 2 fade out
         * and 1 and 3 fade in, and no text is touched because loadingViewText is never set there.
         * A null or unknown step throws.
         */
        fun animateLoadingStep(viewHolder: PartChooserViewHolder) {
            val animationType: AnimationType = if (isLightTheme) {
                when (currentState!!.loadingStep?.ordinal) {
                    0 -> AnimationType.ALPHA_OUT
                    1 -> AnimationType.ALPHA_IN
                    2 -> AnimationType.ALPHA_OUT
                    3 -> AnimationType.ALPHA_IN
                    else -> throw IllegalArgumentException(
                        "Unsuported loading step : " + currentState!!.loadingStep!!)
                }
            } else {
                when (currentState!!.loadingStep?.ordinal) {
                    0 -> {
                        // Ordinals 0 and 2 keep the current text, turning a null into an empty
                        // string, and move the view to the top.
                        val contentText = viewHolder.loadingViewText.text
                        val contentTextString = if (contentText == null) "" else contentText.toString()
                        viewHolder.loadingViewText
                            .text = contentTextString
                        AnimationType.TO_THE_TOP
                    }
                    1 -> {
                        // Ordinal 1 shows the downloading text while a step instance exists and
                        // the loading text otherwise.
                        val loadingText = if (currentState!!.isLoading) {
                            zzds.a0(
                                this@PartChooserAdapter.context(), R.string.downloading)
                        } else {
                            zzds.a0(
                                this@PartChooserAdapter.context(),
                                R.string.loading)
                        }
                        viewHolder.loadingViewText.text = loadingText
                        AnimationType.FROM_SIDE_VERTICAL
                    }
                    2 -> {
                        val contentText = viewHolder.loadingViewText.text
                        val contentTextString = if (contentText == null) "" else contentText.toString()
                        viewHolder.loadingViewText
                            .text = contentTextString
                        AnimationType.TO_THE_TOP
                    }
                    // Ordinal 3 always shows the loading text, whatever isLoading holds.
                    3 -> {
                        val loadingText = zzds.a0(
                            this@PartChooserAdapter.context(),
                            R.string.loading)
                        viewHolder.loadingViewText.text = loadingText
                        AnimationType.FROM_SIDE_VERTICAL
                    }
                    else -> throw IllegalArgumentException(
                        "Unsuported loading step : " + currentState!!.loadingStep!!)
                }
            }
            // When a slide-in is due and the loading view is GONE, an instant TO_THE_TOP animator
            // runs first, and the FROM_SIDE_VERTICAL one starts after it.
            if (animationType == AnimationType.FROM_SIDE_VERTICAL && viewHolder.loadingView.visibility == View.GONE) {
                ViewAnimator(viewHolder.loadingView, AnimationType.TO_THE_TOP, null).apply {
                    setAnimMode(AnimationMode.INSTANT)
                    startWithOptionalDelay()
                }
            }

            // A new ViewAnimator is built and started on every bind, even when the step has not
            // changed.
            ViewAnimator(viewHolder.loadingView, animationType, null).startWithOptionalDelay()

        }
    }

    /**
     * Main viewholder for items.
     */
    class PartChooserViewHolder :
        CollapsibleViewHolder {
        /*
         * MEMBERS
         */
        var titleView: TextView? = null
        /**
         * Stays null in the light theme, where the holder does not look it up.
         */
        var subtitleView: TextView? = null
        /**
         * Set only outside the light theme. Reading it from a light-theme holder throws
         * UninitializedPropertyAccessException.
         */
        lateinit var price: TextView
        lateinit var photo: TalrerelImageView
        /**
         * Null when the layout has no delete view.
         */
        var deleteButton: View? = null
        lateinit var loadingView: View
        /**
         * Set only outside the light theme, and looked up inside loadingView rather than the row
         * view.
         */
        lateinit var loadingViewText: TextView

        /*
         * CONSTRUCTORS
         */
        constructor(view: View,
                    type: PartChooserItemType,
                    fastAdapter: FlexibleAdapter<*>,
                    isVertical: Boolean,
                    isLightTheme: Boolean):
            super(view, fastAdapter, prepareLayout(view, type, isVertical, isLightTheme)) {
            // prepareLayout has already sized the view through the super call before any child
            // view is looked up.
            when (type.ordinal) {
                // empty item
                0 -> {
                }
                // header
                1 -> {
                    titleView = view.findViewById(R.id.item_part_chooser_title)
                    // For example, a horizontal list keeps header titles to one line, while a
                    // vertical one allows three lines within the header max width.
                    titleView!!.maxLines = if (!isVertical) 1 else 3
                    if (isVertical) {
                        titleView!!.maxWidth = titleView!!.resources
                            .getDimensionPixelOffset(R.dimen.furniture_part_header_max_width)
                    }
                }
                // part or theme item
                2, 3 -> {
                    titleView = view.findViewById(R.id.item_part_chooser_title)
                    if (!isLightTheme) {
                        subtitleView = view.findViewById(R.id.item_part_chooser_subtitle)
                        price = view.findViewById(R.id.item_part_chooser_price)
                    }
                    photo = view.findViewById(R.id.item_chooser_photo)
                    deleteButton = view.findViewById(R.id.item_part_chooser_delete)
                    loadingView = view.findViewById(R.id.item_chooser_loading)
                    if (!isLightTheme) {
                        loadingViewText = loadingView.findViewById(R.id.item_chooser_loading_text)
                    }
                }
                else -> throw IllegalArgumentException("Unknown item type : $type")
            }
        }

        /**
         * Used for empty view holders: it does no layout sizing and no child lookups.
         */
        constructor(view: View, fastAdapter: FlexibleAdapter<*>) :
            super(view, fastAdapter)

        companion object Holder {
            /**
             * Sizes the item view for given type.
             * @return True for headers.
             */
            private fun prepareLayout(view: View, type: PartChooserItemType, isVertical: Boolean, isLightTheme: Boolean): Boolean {
                // Types are matched by ordinal, with the same mapping the item classes use.
                when (type.ordinal) {
                    // empty item
                    0 -> {
                        if (isVertical) {
                            view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            // For example, at a display density of 2.0 the 10 dp spacer becomes 20
                            // pixels wide.
                            view.layoutParams.width = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10f,
                                view.context.resources.displayMetrics).toInt()
                        } else {
                            view.layoutParams.height = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10f,
                                view.context.resources.displayMetrics).toInt()
                            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                    // header
                    1 -> {
                        if (isVertical) {
                            view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                        } else {
                            view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                    // part or theme item
                    2, 3 -> {
                        // Light-theme rows keep their layout size here; photoSizePx may resize
                        // them at bind time.
                        if (!isLightTheme) {
                            // This dimension is the row's size across the list: its width in a
                            // vertical list and its height otherwise.
                            val smallestSide = view.resources
                                .getDimensionPixelOffset(R.dimen.part_chooser_item_size)
                            if (isVertical) {
                                view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                                view.layoutParams.width = smallestSide
                            } else {
                                view.layoutParams.height = smallestSide
                                view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                            }
                        }
                    }
                    else -> throw IllegalArgumentException("Unknown item type : $type")
                }
                // Only HEADER yields true, and the result is passed to the CollapsibleViewHolder
                // constructor.
                return if (type == PartChooserItemType.HEADER) {
                    true
                } else {
                    false
                }
            }
        }
    }

    // For ChooserItems_Base.
    /** A page that starts loading drops its items, so its loader shows in place of the old list. */
    fun showLoading() {
        // Replacing the data with an empty list removes every row, headers included.
        updateDataSet(emptyList())
    }
}
