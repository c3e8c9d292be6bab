/*
 * Builds a RecyclerView list of catalog entries (furniture, captures, and footer rows) on top of
 * ItemAdapter, and routes taps on them to registered FurnitureListener objects. The init block
 * decides once, from the fragment's screen and the catalog, whether cells get an extended details
 * panel and whether they get a button bar. FurnitureItem.createViewHolderInternal then inflates
 * those extra views, ItemViewHolder looks them up under the same two flags, and
 * bindViewHolderInternal fills them. Each item caches what it shows in a FurnitureViewState or
 * ThumbnailState, and a position queued in resetPositions makes that cache rebuild at its next
 * bind. Symbol chips are reused through a SymbolViewPool, whose context is set only while the
 * adapter is attached to a RecyclerView.
 */
package app.cart

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.ComponentAccess
import app.crash.report.CrashReporter as ErrorReport
import com.talrerel.quadenix.android.interfaces.activity.ActivityCallbacks as ErrorReporter
import app.documents.cache.DocumentCache
import app.errors.MessageException as ErrorMessage
import app.support.AppResources
import app.support.ViewUtils
import app.support.report
import com.google.android.gms.internal.measurement.zzds.e0 as glideOptions
import com.google.android.gms.internal.measurement.zzds.a0 as localizedString
import app.text.util.CommonUtils
import app.text.util.PhotoStyle
import app.text.util.callback.ProjectCallback
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.ItemAdapter
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import com.bumptech.glide.request.RequestOptions
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.BookmarkImageView
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import app.cart.store.BookmarksTable as BookmarkStorage
import app.cart.store.StorageDatabase.StorageType
import com.talrerel.quadenix.core.model.enums.category_child.ChildType
import com.talrerel.quadenix.core.model.objects.runtime.price.FurniturePrices
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.CategoryChild
import com.talrerel.quadenix.core.model.objects.server.Document
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.ServerCapture
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale

/**
 * compactMode affects several things at once: it shrinks the cell height and the symbol text size,
 * turns off the button bar, keeps phones out of extended cells, and makes every furniture count as
 * having no datasheet.
 */
class FurnitureAdapter(
    fragment: BaseFragment<*>,
    private val errorHandler: ErrorReporter,
    catalog: Catalog?,
    val mPhotoStyle: PhotoStyle,
    private val compactMode: Boolean
) : ItemAdapter<FurnitureAdapter.FurnitureItem>() {
    /**
     * Declaration order matters because ItemContent.compareTo sorts by ordinal. Child cells
     * therefore come before link footers, and link footers come before text footers.
     */
    enum class ContentType {
        CATEGORY_CHILD, FOOTER_LINK, FOOTER_TEXT
    }

    /**
     * Listeners are notified in the HashSet's iteration order, which is not fixed. Only
     * onItemLongClick in selection mode stops at the first listener that returns true.
     */
    val listeners: MutableSet<FurnitureListener> = HashSet()
    /**
     * Set once by inflaterFor from the first view that needs it, and then shared by every item of
     * this adapter.
     */
    private lateinit var internalInflater: LayoutInflater
    /**
     * Read in two places: when a view holder is built, to remove the selection marker, and at
     * every bind, to dim unselected cells. It should therefore be set before the list creates its
     * cells.
     */
    var selectionEnabled: Boolean = false
    /**
     * Read only when a furniture item first fills its cached state. Items that are already cached
     * keep their old photo choice until their position is reset.
     */
    var useSchematicPhoto: Boolean = false
    /**
     * Decides both whether the button bar is inflated and whether its views are looked up and
     * bound. It is never true in compact mode.
     */
    private val bookmarksEnabled: Boolean =
        fragment.resources.getBoolean(R.bool.enable_categorychild_button_bar) && !compactMode
    /**
     * True only when all three hold: the screen is a tablet or a non-compact landscape, a catalog
     * was given, and that catalog asks for extended cells.
     */
    val extendedCells: Boolean
    /**
     * Upper-cased first letter of the catalog's x dimension name, shown as the x label of extended
     * cells. It is empty when extendedCells is false.
     */
    private val xInitial: String
    private val yInitial: String
    private val zInitial: String
    /**
     * Keeps symbol chip views between binds, so rebinding a cell reuses its chips instead of
     * inflating new ones.
     */
    private val symbolPool: SymbolViewPool = SymbolViewPool()
    /**
     * Font file for symbol chips, read from the catalog's symbolsFont document. It is null when
     * there is no catalog, no such document, or the file could not be read.
     */
    private var symbolsFont: File?

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The pool inflates new chips with this context, so it must be set before any cell with
        // symbols is bound.
        symbolPool.context = recyclerView.context
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Dropping both the context and the pooled views means the pool holds nothing from a
        // RecyclerView that no longer uses this adapter.
        symbolPool.context = null
        symbolPool.recycledTextViews.clear()
    }

    /**
     * Only a furniture cell that is not a room reaches the listeners, through onFurnitureClicked.
     * Footers and captures do nothing, and the method always returns false.
     */
    override fun onItemClick(
        item: FurnitureItem,
        position: Int
    ): Boolean {
        val furnitureItem: FurnitureItem = item as FurnitureItem
        when ((furnitureItem.content() as ItemContent).contentType) {
            // Footer rows ignore clicks.
            ContentType.FOOTER_LINK, ContentType.FOOTER_TEXT -> {}
            ContentType.CATEGORY_CHILD -> when ((furnitureItem.content() as ItemContent).categoryChild!!.type()) {
                ChildType.CAPTURE -> {}
                ChildType.FURNITURE -> {
                    // A room returns before any listener is told, so tapping a room has no effect.
                    if (((furnitureItem.content() as ItemContent).categoryChild as Furniture).isRoom) {
                        return false
                    }
                    for (listener in listeners) {
                        listener.onFurnitureClicked(
                            furnitureItem,
                            (furnitureItem.content() as ItemContent).categoryChild as Furniture,
                            position
                        )
                    }
                }
                else -> throw IllegalArgumentException("Unknown child category type")
            }
        }
        return false
    }

    /**
     * Picks one of three paths: selection mode, children without a datasheet, and furniture with a
     * datasheet. Example: in compact mode every furniture lacks a datasheet, so a long press
     * outside selection mode goes to openFurniture.
     */
    override fun onItemLongClick(
        item: FurnitureItem,
        position: Int
    ): Boolean {
        val furnitureItem: FurnitureItem = item as FurnitureItem
        when ((furnitureItem.content() as ItemContent).contentType) {
            ContentType.CATEGORY_CHILD -> {
                // multiple selection mode
                if (mode == 2) {
                    // Listeners are asked in turn, and the first that accepts the selection ends
                    // the method with true. If none accepts, control falls through to the final
                    // return false.
                    when ((furnitureItem.content() as ItemContent).categoryChild!!.type()) {
                        ChildType.CAPTURE -> return false
                        ChildType.FURNITURE -> {
                            for (listener in listeners) {
                                if (listener.onFurnitureSelected(
                                        furnitureItem,
                                        (furnitureItem.content() as ItemContent).categoryChild as Furniture,
                                        position
                                    )
                                ) {
                                    return true
                                }
                            }
                        }
                        else -> throw IllegalArgumentException("Unknown child category type")
                    }
                } else if (furnitureItem.hasNoDatasheet()) {
                    // This path is for children without a datasheet. Captures go straight to
                    // onCaptureClicked; furniture goes through openFurniture, which may show an
                    // error or call onFurnitureVisualize.
                    when ((furnitureItem.content() as ItemContent).categoryChild!!.type()) {
                        ChildType.CAPTURE -> {
                            for (listener in listeners) {
                                listener.onCaptureClicked(
                                    furnitureItem,
                                    (furnitureItem.content() as ItemContent).categoryChild as ServerCapture
                                )
                            }
                            return false
                        }
                        ChildType.FURNITURE -> openFurniture(
                            furnitureItem,
                            (furnitureItem.content() as ItemContent).categoryChild as Furniture,
                            position
                        )
                        else -> throw java.lang.IllegalArgumentException("Unknown child category type")
                    }
                } else {
                    // Furniture with a datasheet is offered to every listener through
                    // onFurnitureSelected, and their answers are ignored. Captures with this path
                    // are never reached, since hasNoDatasheet is always true for them.
                    when ((furnitureItem.content() as ItemContent).categoryChild!!.type()) {
                        ChildType.CAPTURE -> return false
                        ChildType.FURNITURE -> {
                            for (listener in listeners) {
                                listener.onFurnitureSelected(
                                    furnitureItem,
                                    (furnitureItem.content() as ItemContent).categoryChild as Furniture,
                                    position
                                )
                            }
                            return false
                        }
                        else -> throw java.lang.IllegalArgumentException("Unknown child category type")
                    }
                }
            }
            else -> return false
        }
        return false
    }

    /**
     * Only wraps the child in a CATEGORY_CHILD item; it does not insert the item into the list.
     */
    fun createItem(categoryChild: CategoryChild): FurnitureItem {
        return FurnitureItem(categoryChild)
    }

    fun notifyBookmarkClicked(
        furnitureItem: FurnitureItem,
        furniture: Furniture,
        position: Int
    ) {
        // Rooms never reach bookmark listeners, which matches the bookmark button being hidden for
        // rooms at bind time.
        if (!furniture.isRoom) {
            for (listener in listeners) {
                listener.onBookmarkClicked(furnitureItem, furniture, position)
            }
        }
    }

    /**
     * There are three outcomes. A room that cannot be displayed shows a generic error to the user,
     * anything displayable goes to onFurnitureVisualize, and a non-room furniture that is not
     * displayable is ignored.
     */
    fun openFurniture(
        furnitureItem: FurnitureItem,
        furniture: Furniture,
        position: Int
    ) {
        if (furniture.isRoom && !furniture.isDisplayable) {
            val context: Context = context()
            val report = ErrorReport(
                ErrorReport.ReportType.DISPLAYED,
                ErrorMessage(localizedString(context, R.string.error_generic))
            )
            // Reporting is switched off on this report before its config is handed to
            // errorHandler, so only the displayed message is requested.
            report.disableReporting()
            errorHandler.report(report.config)
        } else if (furniture.isDisplayable) {
            for (listener in listeners) {
                listener.onFurnitureVisualize(furnitureItem, furniture, position)
            }
        }
    }

    /**
     * Callbacks raised by this adapter. onSubcategorySelected and onFurnitureLinkClicked are not
     * called anywhere in this class.
     */
    interface FurnitureListener {
        fun onBookmarkClicked(
            furnitureItem: FurnitureItem,
            furniture: Furniture,
            position: Int
        )

        fun onFurnitureClicked(
            furnitureItem: FurnitureItem,
            furniture: Furniture,
            position: Int
        )

        fun onCaptureClicked(
            furnitureItem: FurnitureItem,
            capture: ServerCapture
        )

        fun onFurnitureVisualize(
            furnitureItem: FurnitureItem,
            furniture: Furniture,
            position: Int
        )

        /**
         * Returning true claims the selection in selection mode, and listeners after it are then
         * not asked. Outside selection mode the result is ignored.
         */
        fun onFurnitureSelected(
            furnitureItem: FurnitureItem,
            furniture: Furniture,
            position: Int
        ): Boolean

        fun onSubcategorySelected(category: String)

        fun onFurnitureLinkClicked(
            furnitureItem: FurnitureItem,
            furniture: Furniture
        )
    }

    /**
     * Payload of a list item: text, url and linkLabel are for footers, and categoryChild is for
     * child cells. Each FurnitureItem constructor fills only the fields of its own content type.
     */
    inner class ItemContent(
        val contentType: ContentType,
        val text: String? = null,
        val url: String? = null,
        val linkLabel: String? = null,
        val categoryChild: CategoryChild? = null
    ) : Serializable,
        Comparable<Any?> {
        /**
         * Sorts by content type first, then by text for footers or by the child's own order for
         * child cells. A non-ItemContent argument throws ClassCastException, and a footer without
         * text or a child cell without a child throws NullPointerException.
         */
        override fun compareTo(other: Any?): Int {
            other as ItemContent
            var diff: Int = contentType.ordinal.compareTo(other.contentType.ordinal)
            if (diff == 0) {
                diff = when (contentType) {
                    ContentType.FOOTER_LINK, ContentType.FOOTER_TEXT -> text!!.compareTo(other.text!!)
                    ContentType.CATEGORY_CHILD -> categoryChild!!.compareTo(other.categoryChild!!)
                }
            }
            return diff
        }

        /**
         * Equality compares only contentType and categoryChild, so two footers of the same type
         * are equal whatever their text, url or label.
         */
        override fun equals(other: Any?): Boolean {
            return if (other !is ItemContent) false else if (other.contentType != contentType) false else other.categoryChild == categoryChild
        }

        /**
         * Combines the same two fields that equals uses, so equal contents always share a hash
         * code.
         */
        override fun hashCode(): Int {
            return CommonUtils.combineHash(
                CommonUtils.combineHash(
                    0,
                    contentType
                ), categoryChild
            )
        }
    }

    /**
     * One row of the list. It keeps its own cached display state across binds, so prices, bookmark
     * state and dimension strings are computed once per item rather than on every bind.
     */
    inner class FurnitureItem : BaseListItem<ItemContent, FlexibleViewHolder> {
        /**
         * Filled lazily at the first bind of a furniture cell, and set back to null when this
         * position is found in resetPositions.
         */
        var details: FurnitureViewState? = null
        /**
         * The capture counterpart of details, holding only the photo callback.
         */
        private var thumbnailState: ThumbnailState? = null

        constructor(categoryChild: CategoryChild) : super(
            ItemContent(ContentType.CATEGORY_CHILD, null, null, null, categoryChild)
        )

        constructor(text: String, url: String, label: String) : super(
            ItemContent(ContentType.FOOTER_LINK, text, url, label)
        )

        constructor(text: String) : super(ItemContent(ContentType.FOOTER_TEXT, text))
        constructor(isSimpleSection: Boolean, layoutRes: Int) : super(
            isSimpleSection,
            layoutRes,
            false
        )

        /**
         * Fills one cell from its content. Footers get text only; captures get a photo and a name;
         * furniture gets a photo, name, price, optional button bar and optional details panel, all
         * from the cached details.
         */
        override fun bindViewHolderInternal(
            recyclerView: FlexibleAdapter<*>,
            viewHolder: FlexibleViewHolder,
            position: Int,
            payloads: List<*>?
        ) {
            val itemViewHolder: ItemViewHolder = viewHolder as ItemViewHolder
            // The content is read from whatever item the adapter holds at this position, while the
            // cached state written below belongs to this item.
            val item: FurnitureItem = getItem(position)!! as FurnitureItem
            val content = item.content() as ItemContent
            val context: Context = viewHolder.itemView.context
            // Removing the queued position means a reset applies to exactly one bind. Example:
            // after refreshBookmarks on a list of 3, the next binds of positions 0, 1 and 2 each
            // rebuild their state once.
            if (resetPositions.remove(position)) {
                details = null
                thumbnailState = null
            }
            when (content.contentType) {
                ContentType.FOOTER_LINK -> {
                    itemViewHolder.label.text = content.text!!
                    // The button shows the url field, not linkLabel.
                    itemViewHolder.button.text = content.url!!
                    itemViewHolder.button.setOnClickListener(SubcategoryClickListener(this, content))
                }
                ContentType.FOOTER_TEXT -> itemViewHolder.label.text = content.text!!
                ContentType.CATEGORY_CHILD -> {
                    when (content.categoryChild!!.type()) {
                        ChildType.CAPTURE -> {
                            val child: CategoryChild = content.categoryChild
                            // The photo callback is created once per item and called again on
                            // every later bind.
                            if (thumbnailState == null) {
                                thumbnailState = ThumbnailState()
                                val photo: String? = child.mainPhoto()
                                thumbnailState!!.photoBinder = PhotoLoadCallback(this, photo)
                            }
                            thumbnailState!!.photoBinder!!.call(itemViewHolder.thumbnail)
                            itemViewHolder.label.text = child.name()
                        }
                        ChildType.FURNITURE -> {
                            val furniture: Furniture = content.categoryChild as Furniture
                            // Everything in this block is computed once and kept in details until
                            // a reset.
                            if (details == null) {
                                details = FurnitureViewState()
                                val price: String? = FurniturePrices.priceAsString(furniture)
                                // A known price is shown with an asterisk appended; for example,
                                // 120 becomes 120*. A missing price stays null, and that null
                                // later hides the price views.
                                details!!.price = if (price != null) price + "*" else null
                                details!!.photoUrl =
                                    if (useSchematicPhoto) furniture.schematicPhoto() else furniture.mainPhoto()
                                details!!.photoBinder = PhotoLoader(this)
                                // Bookmark state is read from storage only here. A changed
                                // bookmark therefore shows only after the position is reset, which
                                // is what refreshBookmarks does.
                                if (bookmarksEnabled) {
                                    val bookmarks: BookmarkStorage =
                                        ComponentAccess.instance!!.preferences
                                            .storageOf(StorageType.BOOKMARKS) as BookmarkStorage
                                    details!!.bookmarked =
                                        bookmarks.isBookmarked(furniture.id())
                                }
                                // symbols is set only on this path. Later it is read only when
                                // extendedCells is on and the item is not a room, which is the
                                // same condition, so it is always set whenever it is read.
                                if (extendedCells && !furniture.isRoom) {
                                    val symbols: List<String> = furniture.symbolsAsList()
                                    details!!.symbols = symbols
                                    // Missing dimensions and a missing max load are shown as a
                                    // dash instead of a value.
                                    details!!.xText =
                                        if (furniture.hasX()) furniture.getXAsString(false) else "-"
                                    details!!.yText =
                                        if (furniture.hasY()) furniture.getYAsString(false) else "-"
                                    details!!.zText =
                                        if (furniture.hasZ()) furniture.getZAsString(false) else "-"
                                    details!!.maxLoad =
                                        if (furniture.hasMaxLoad()) furniture.maxLoadAsString(
                                            false
                                        ) else "-"
                                    details!!.maxLoadTitle =
                                        furniture.maxLoadShortTitleAsString()
                                    details!!.description = furniture.shortDescription()
                                }
                            }
                            // The recycled view's previous image is cleared first, so it does not
                            // show while the binder loads this item's photo.
                            if (details!!.photoUrl != null) {
                                ViewUtils.resetImage(itemViewHolder.thumbnail, null)
                                details!!.photoBinder!!.call(itemViewHolder.thumbnail)
                            } else {
                                itemViewHolder.thumbnail
                                    .setBackgroundColor(AppResources.getColorCompat(context, R.color.background))
                                itemViewHolder.thumbnail.setImageResource(R.drawable.placeholder_no_photo)
                            }
                            itemViewHolder.label.text = furniture.name()
                            // In extended cells the price is shown in the details panel instead,
                            // so the basic price view is hidden.
                            if (details!!.price != null && !extendedCells) {
                                itemViewHolder.price.visibility = View.VISIBLE
                                itemViewHolder.price.text = details!!.price
                            } else {
                                itemViewHolder.price.visibility = View.GONE
                            }
                            if (bookmarksEnabled) {
                                // This local name hides the field of the same name. The field
                                // decided that the bar exists, while this resource decides whether
                                // its bookmark button shows.
                                val bookmarksEnabled: Boolean =
                                    context.resources.getBoolean(R.bool.enable_bookmarks)
                                val showBookmark: Boolean = bookmarksEnabled && !furniture.isRoom
                                // The visualize button needs both a datasheet and a displayable
                                // furniture, so in compact mode the bar never shows it.
                                val showVisualize: Boolean =
                                    !hasNoDatasheet() && furniture.isDisplayable
                                val showWeb: Boolean = if (furniture.isRoom) false else furniture.hasUrl()
                                itemViewHolder.bookmark.visibility =
                                    if (showBookmark) View.VISIBLE else View.GONE
                                // Listeners are cleared whenever a button is hidden, so a recycled
                                // view keeps no callback from an earlier item.
                                itemViewHolder.bookmark.setOnClickListener(
                                    if (showBookmark) View.OnClickListener {
                                        // The position captured here is the one at bind time, and
                                        // it is passed to the listeners unchanged.
                                        notifyBookmarkClicked(this@FurnitureItem, furniture, position)
                                    } else null
                                )
                                itemViewHolder.bookmark.bookmarked = details!!.bookmarked
                                itemViewHolder.visualize.visibility =
                                    if (showVisualize) View.VISIBLE else View.GONE
                                itemViewHolder.visualize.setOnClickListener(
                                    if (showVisualize) View.OnClickListener {
                                        openFurniture(this@FurnitureItem, furniture, position)
                                    } else null
                                )
                                itemViewHolder.web.visibility = if (showWeb) View.VISIBLE else View.GONE
                                itemViewHolder.web.setOnClickListener(
                                    if (showWeb) FurnitureClickListener(
                                        this,
                                        furniture
                                    ) else null
                                )
                            }
                            if (extendedCells) {
                                if (furniture.isRoom) {
                                    // Rooms never get details, so the panel is hidden for them.
                                    itemViewHolder.extendedContainer.visibility = View.GONE
                                } else {
                                    itemViewHolder.extendedContainer.visibility = View.VISIBLE
                                    val hasSymbols: Boolean = details!!.symbols.isNotEmpty()
                                    val hasPrice: Boolean = details!!.price != null
                                    val hasDescription: Boolean = details!!.description != null
                                    itemViewHolder.priceExtended.visibility =
                                        if (hasPrice) View.VISIBLE else View.GONE
                                    itemViewHolder.priceExtended.text = details!!.price
                                    itemViewHolder.symbols.visibility =
                                        if (hasSymbols) View.VISIBLE else View.GONE
                                    itemViewHolder.symbolsDivider.visibility =
                                        if (hasSymbols) View.VISIBLE else View.GONE
                                    // All chips go back to the pool before the container is
                                    // emptied, last child first, and are then taken again in pool
                                    // order. A rebind with the same number of symbols therefore
                                    // inflates nothing. Example: with three chips pooled, binding
                                    // two symbols reuses two of them and leaves one in the pool.
                                    itemViewHolder.symbols.also { symbolsContainer ->
                                        var i: Int = symbolsContainer.childCount
                                        while (--i >= 0) {
                                            symbolPool.addToPool(symbolsContainer.getChildAt(i) as TextView)
                                        }
                                        symbolsContainer.removeAllViews()
                                        if (hasSymbols) {
                                            for (symbol: String in details!!.symbols) {
                                                symbolsContainer.addView(
                                                    symbolPool.getTextView(
                                                        compactMode,
                                                        symbolsFont,
                                                        symbolsContainer
                                                    ).apply {
                                                        text = symbol
                                                    }
                                                )
                                            }
                                        }
                                    }
                                    itemViewHolder.xValue.text = details!!.xText
                                    itemViewHolder.yValue.text = details!!.yText
                                    itemViewHolder.zValue.text = details!!.zText
                                    itemViewHolder.maxLoadValue.text = details!!.maxLoad
                                    itemViewHolder.maxLoadTitle.text = details!!.maxLoadTitle
                                    itemViewHolder.description.visibility =
                                        if (hasDescription) View.VISIBLE else View.GONE
                                    itemViewHolder.description.text = details!!.description
                                    itemViewHolder.priceDescDivider.visibility =
                                        if (hasPrice && hasDescription) View.VISIBLE else View.GONE
                                    // These layout rules persist on recycled views, so each case
                                    // removes the rules the other cases add; calling addRule with
                                    // anchor 0 clears that rule. With neither price nor
                                    // description, the rules are left as the previous bind set
                                    // them.
                                    val priceParams: RelativeLayout.LayoutParams =
                                        itemViewHolder.priceExtended.layoutParams as RelativeLayout.LayoutParams
                                    val descriptionParams: RelativeLayout.LayoutParams =
                                        itemViewHolder.description.layoutParams as RelativeLayout.LayoutParams
                                    // A price without a description is centred instead of pinned
                                    // to the end.
                                    if (hasPrice && !hasDescription) {
                                        priceParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0)
                                        priceParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                    } else if (hasDescription && !hasPrice) {
                                        // A description without a price is centred and no longer
                                        // placed before the divider.
                                        descriptionParams.addRule(RelativeLayout.START_OF, 0)
                                        descriptionParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                    } else if (hasPrice && hasDescription) {
                                        // When both are present, the price is pinned to the end
                                        // and the description sits before the divider between
                                        // them.
                                        priceParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
                                        descriptionParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0)
                                        descriptionParams.addRule(
                                            RelativeLayout.START_OF,
                                            R.id.item_furniture_description_divider
                                        )
                                        priceParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                                    }
                                }
                            }
                        }
                        else -> throw IllegalArgumentException("Unknown category child type")
                    }
                    // Selected cells stay opaque and all others are dimmed to 0.3, using the
                    // adapter's selection state for this position.
                    if (selectionEnabled) {
                        val alpha: Float = if (this@FurnitureAdapter.isSelected(position)) 1.0f else 0.3f
                        itemViewHolder.thumbnail.alpha = alpha
                        itemViewHolder.label.alpha = alpha
                    }
                }
            }
        }

        /**
         * Captures never have a datasheet, and compact mode treats every furniture as having none.
         * Example: a non-compact furniture whose hasDatasheet is true gives false; the same
         * furniture in compact mode gives true.
         */
        fun hasNoDatasheet(): Boolean {
            when ((content() as ItemContent).categoryChild!!.type()) {
                ChildType.CAPTURE -> return true
                ChildType.FURNITURE -> {
                    if (!compactMode) {
                        val furniture = (content() as ItemContent).categoryChild as Furniture
                        if (furniture.hasDatasheet()) {
                            return false
                        }
                    }
                    return true
                }
                else -> throw IllegalArgumentException("Unknown child category type")
            }
        }

        /**
         * The layout depends on content type and child type. ItemViewHolder looks up ids that must
         * exist in the layout chosen here.
         */
        override fun getLayoutResInternal(): Int {
            when ((content() as ItemContent).contentType) {
                ContentType.FOOTER_LINK -> return R.layout.utils_list_footer_button
                ContentType.FOOTER_TEXT -> return R.layout.utils_list_footer_text
                ContentType.CATEGORY_CHILD -> when ((content() as ItemContent).categoryChild!!.type()) {
                    ChildType.FURNITURE -> return R.layout.item_furniture_base
                    ChildType.CAPTURE -> return R.layout.item_categorychild_basic
                    else -> throw IllegalArgumentException(
                        "Unsupported child type : " +
                                (content() as ItemContent).categoryChild!!.type()
                    )
                }
            }
        }

        /**
         * Builds a holder whose view fields stay unassigned. Binding content through it would
         * throw on the first lateinit access.
         */
        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            view: View
        ): FlexibleViewHolder {
            return ItemViewHolder(
                view,
                adapter
            )
        }

        /**
         * The optional panels are added to the furniture layout before the holder is built,
         * because the holder's constructor looks their views up by id.
         */
        override fun createViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            view: View
        ): FlexibleViewHolder {
            var viewIndex: Int
            when ((content() as ItemContent).contentType) {
                ContentType.FOOTER_LINK, ContentType.FOOTER_TEXT -> return ItemViewHolder(
                    view,
                    (content() as ItemContent).contentType,
                    null,
                    adapter
                )
                ContentType.CATEGORY_CHILD -> {
                    val childType: ChildType? = (content() as ItemContent).categoryChild!!.type()
                    when (childType) {
                        ChildType.FURNITURE -> {
                            val furnitureView: RelativeLayout = view.findViewById(R.id.item_furniture_main_view)
                            val basicView: RelativeLayout = furnitureView.findViewById(R.id.item_furniture_basic_view)
                            // The index just after the basic cell; the details panel is inserted
                            // there.
                            viewIndex = furnitureView.indexOfChild(basicView) + 1
                            // The details panel spans the full cell height and sits at the end of
                            // the main view.
                            if (extendedCells) {
                                val details: View = inflaterFor(view).inflate(
                                    R.layout.item_furniture_details,
                                    furnitureView,
                                    false
                                )
                                val detailsParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                detailsParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                                furnitureView.addView(details, viewIndex, detailsParams)
                                viewIndex += 1
                            }
                            val backgroundView: View = view.findViewById<View>(R.id.item_furniture_background)
                            val backgroundParams: RelativeLayout.LayoutParams =
                                backgroundView.layoutParams as RelativeLayout.LayoutParams
                            // With the button bar, the background ends above the buttons; without
                            // it, the background ends above the catalog footer.
                            if (bookmarksEnabled) {
                                backgroundParams.addRule(
                                    RelativeLayout.ABOVE,
                                    R.id.item_furniture_buttons
                                )
                                val buttons: View = inflaterFor(view).inflate(
                                    R.layout.item_furniture_buttons,
                                    furnitureView,
                                    false
                                )
                                val buttonsParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                                buttonsParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                                buttonsParams.addRule(
                                    RelativeLayout.ABOVE,
                                    R.id.item_furniture_catalog_footer
                                )
                                // The bar is inserted into the basic cell, above the catalog
                                // footer.
                                basicView.addView(buttons, viewIndex, buttonsParams)
                            } else {
                                backgroundParams.addRule(
                                    RelativeLayout.ABOVE,
                                    R.id.item_furniture_catalog_footer
                                )
                            }
                            val furnitureCell: RelativeLayout.LayoutParams =
                                basicView.layoutParams as RelativeLayout.LayoutParams
                            // If both options are on, extended cells take precedence and the basic
                            // cell ends before the details panel.
                            when {
                                extendedCells -> furnitureCell.addRule(RelativeLayout.START_OF, R.id.item_furniture_details)
                                bookmarksEnabled -> furnitureCell.addRule(RelativeLayout.START_OF, R.id.item_furniture_buttons)
                            }
                        }
                        // Capture cells need no extra views.
                        ChildType.CAPTURE -> {}
                        else -> throw IllegalArgumentException("Unknown category child type")
                    }
                    return ItemViewHolder(
                        view,
                        (content() as ItemContent).contentType,
                        childType,
                        adapter
                    )
                }
            }
        }

        /**
         * The inflater is cached on the adapter, so every item after the first uses the first
         * view's context.
         */
        fun inflaterFor(view: View): LayoutInflater {
            if (!::internalInflater.isInitialized) {
                internalInflater = LayoutInflater.from(view.context)
            }
            return internalInflater
        }

        // For PhotoLoader, PhotoLoadCallback, SubcategoryClickListener and FurnitureClickListener.
        /** The adapter holding this item. */
        val outer: FurnitureAdapter
            get() = this@FurnitureAdapter
    }

    /**
     * Looks up the views of one cell. Which fields get assigned depends on the content type, the
     * child type and the adapter's flags, and bindViewHolderInternal reads each field only under
     * those same conditions.
     */
    inner class ItemViewHolder : CollapsibleViewHolder {
        lateinit var label: TextView
        lateinit var button: TalrerelButton
        lateinit var thumbnail: TalrerelImageView
        lateinit var price: TextView
        lateinit var bookmark: BookmarkImageView
        lateinit var visualize: View
        lateinit var web: View
        lateinit var extendedContainer: View
        lateinit var priceExtended: TextView
        lateinit var symbols: ViewGroup
        lateinit var maxLoadTitle: TextView
        lateinit var maxLoadValue: TextView
        var xLabel: TextView? = null
        lateinit var xValue: TextView
        var yLabel: TextView? = null
        lateinit var yValue: TextView
        var zLabel: TextView? = null
        lateinit var zValue: TextView
        lateinit var description: TextView
        lateinit var priceDescDivider: View
        lateinit var symbolsDivider: View

        constructor(
            view: View,
            contentType: ContentType,
            childType: ChildType?,
            adapter: FlexibleAdapter<*>
        ) : super(view, adapter) {
            when (contentType) {
                ContentType.CATEGORY_CHILD -> {
                    // Child cells get a fixed height, which is smaller in compact mode.
                    view.layoutParams.height =
                        view.resources.getDimensionPixelOffset(if (compactMode) R.dimen.categorychild_recyclers_item_height_small else R.dimen.categorychild_recyclers_item_height)
                    when (childType) {
                        ChildType.FURNITURE -> {
                            thumbnail =
                                view.findViewById(R.id.item_furniture_background)
                            label =
                                view.findViewById(R.id.item_furniture_name)
                            price =
                                view.findViewById(R.id.item_furniture_price)
                            // The selection marker is removed only from cells built while
                            // selectionEnabled is set; cells built earlier keep it.
                            if (selectionEnabled) {
                                val selectionMarker: View? =
                                    view.findViewById(R.id.item_selection)
                                if (selectionMarker != null) {
                                    (selectionMarker.parent as ViewGroup).removeView(selectionMarker)
                                }
                            }
                            // These views exist only when createViewHolderInternal added the
                            // button bar under the same flag.
                            if (bookmarksEnabled) {
                                this.bookmark =
                                    view.findViewById(R.id.item_furniture_bookmark)
                                this.visualize =
                                    view.findViewById(R.id.item_furniture_visualize)
                                this.web = view.findViewById(R.id.item_furniture_web)
                            }
                            // The details views exist only when createViewHolderInternal inflated
                            // the details panel under the same flag.
                            if (extendedCells) {
                                this.extendedContainer =
                                    view.findViewById(R.id.item_furniture_details_container)
                                priceExtended =
                                    view.findViewById(R.id.item_furniture_price_extended)
                                symbols =
                                    view.findViewById(R.id.item_furniture_symbols)
                                maxLoadTitle =
                                    view.findViewById(R.id.item_furniture_max_load)
                                maxLoadValue =
                                    view.findViewById(R.id.item_furniture_max_load_value)
                                xLabel = view.findViewById(R.id.item_furniture_x)
                                xValue =
                                    view.findViewById(R.id.item_furniture_x_value)
                                yLabel = view.findViewById(R.id.item_furniture_y)
                                yValue =
                                    view.findViewById(R.id.item_furniture_y_value)
                                zLabel = view.findViewById(R.id.item_furniture_z)
                                zValue =
                                    view.findViewById(R.id.item_furniture_z_value)
                                this.description =
                                    view.findViewById(R.id.item_furniture_description)
                                priceDescDivider =
                                    view.findViewById(R.id.item_furniture_description_divider)
                                symbolsDivider =
                                    view.findViewById(R.id.item_furniture_symbols_divider)
                            }
                            // Without extended cells these labels are null, and the calls do
                            // nothing.
                            xLabel?.text = xInitial
                            yLabel?.text = yInitial
                            zLabel?.text = zInitial
                        }
                        ChildType.CAPTURE -> {
                            thumbnail =
                                view.findViewById(R.id.item_servercapture_background)
                            label =
                                view.findViewById(R.id.item_servercapture_name)
                        }
                        else -> throw IllegalArgumentException("Unknown category child type")
                    }
                }
                ContentType.FOOTER_LINK -> {
                    label = view.findViewById(R.id.utils_list_text)
                    button = view.findViewById(R.id.utils_list_button)
                }
                // The footer text layout consists of a single TextView.
                ContentType.FOOTER_TEXT -> label = view as TextView
            }
        }

        /**
         * Used by createEmptyViewHolderInternal, and assigns no views.
         */
        constructor(
            view: View,
            adapter: FlexibleAdapter<*>
        ) : super(view, adapter)
    }

    /**
     * Display values of one furniture item, computed once at its first bind. The extended fields
     * keep their defaults unless extended cells are on and the item is not a room.
     */
    class FurnitureViewState {
        var photoUrl: String? = null
        var bookmarked: Boolean = false
        var photoBinder: ProjectCallback<TalrerelImageView>? = null
        var price: String? = null
        /**
         * Left unset for rooms and when extended cells are off; reading it in those cases throws.
         */
        lateinit var symbols: List<String>
        var xText: String? = null
        var yText: String? = null
        var zText: String? = null
        var maxLoad: String? = null
        var maxLoadTitle: String? = null
        var description: String? = null
    }

    /**
     * A simple queue of detached symbol chips, filled on each bind of an extended cell and drained
     * by getTextView.
     */
    class SymbolViewPool {
        var context: Context? = null
        val recycledTextViews: MutableList<TextView> = ArrayList()
        fun addToPool(textView: TextView) {
            recycledTextViews.add(textView)
        }

        /**
         * Returns the oldest pooled chip, or inflates a new one with the text size for the mode
         * and the catalog font when given. A pooled chip keeps the size and font it was made with;
         * within this class compactMode and symbolsFont are set only at construction, so those
         * stay the same.
         */
        fun getTextView(isCompactMode: Boolean, font: File?, parent: ViewGroup): TextView {
            if (recycledTextViews.isEmpty()) {
                val textView = LayoutInflater.from(context).inflate(R.layout.item_furniture_symbol, parent, false) as TalrerelTextView
                if (isCompactMode) {
                    // The dimension is applied in pixels.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context!!.resources.getDimensionPixelOffset(R.dimen.text_furniture_symbols_small).toFloat())
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context!!.resources.getDimensionPixelOffset(R.dimen.text_furniture_symbols).toFloat())
                }
                if (font != null) {
                    textView.setFont(font)
                }
                return textView
            }
            return recycledTextViews.removeAt(0)
        }
    }

    /**
     * Per-item cache for capture cells.
     */
    class ThumbnailState {
        var photoBinder: ProjectCallback<TalrerelImageView>? = null
    }

    /**
     * Glide request options per photo style, built once when the class loads. Each has the
     * placeholder and error drawables and a size multiplier taken from the font scale at that
     * moment.
     */
    companion object {
        val glideOptionsByStyle: MutableMap<PhotoStyle, RequestOptions> =
            LinkedHashMap<PhotoStyle, RequestOptions>()

        init {
            // Every PhotoStyle value gets an entry, in declaration order, so a lookup by any style
            // finds options.
            val styles: Array<PhotoStyle> = PhotoStyle.values()
            var index = 0
            while (index < styles.size) {
                val style = styles[index]
                glideOptionsByStyle.put(
                    style,
                    glideOptions(style).sizeMultiplier(AppResources.fontScale)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
                )
                index++
            }
        }
    }

    init {
        // Only a weak reference to the fragment is kept, so the adapter does not keep the fragment
        // reachable.
        fragmentRef = WeakReference(fragment)
        // Tablets always qualify; phones qualify only in landscape and only when not in compact
        // mode.
        val landscapeOrTablet = fragment.isTablet() || (!compactMode && fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        val catalogAvailable = catalog != null
        // Both tests check the same thing; the explicit null check is what lets the compiler
        // smart-cast catalog inside the block.
        symbolsFont = if (catalogAvailable && catalog != null) {
            try {
                val symbolsFontDocument: Document? = catalog.symbolsFont()
                if (symbolsFontDocument != null) DocumentCache.getFile(
                    symbolsFontDocument,
                    true
                ) else null
            } catch (e: IOException) {
                // A font that cannot be read does not stop construction. The IOException is
                // reported silently, and chips are then created without setFont.
                errorHandler.report(ErrorReport.ReportConfig(ErrorReport.ReportType.SILENT, e))
                null
            }
        } else {
            null
        }
        extendedCells = landscapeOrTablet && catalogAvailable && catalog!!.extendedCells()
        if (extendedCells) {
            // Only the first character of each dimension name is kept and upper-cased in the
            // default locale; for example, a name "width" gives "W".
            xInitial = catalog!!.xDimensionName().substring(0, 1).uppercase(Locale.getDefault())
            yInitial = catalog.yDimensionName().substring(0, 1).uppercase(Locale.getDefault())
            zInitial = catalog.zDimensionName().substring(0, 1).uppercase(Locale.getDefault())
        } else {
            // These empty values are never shown, because the labels that would display them are
            // not looked up without extended cells.
            xInitial = ""
            yInitial = ""
            zInitial = ""
        }
    }

    // For CatalogCategoryChildFragment.
    /** The list's item showing [furniture] (matched by id), or a new item when the list does not hold it. */
    fun itemFor(furniture: Furniture): FurnitureItem =
        items.filterIsInstance<FurnitureItem>().firstOrNull {
            // Matching is by child type and id, so a different Furniture instance with the same id
            // finds the existing item.
            val child = (it.content() as ItemContent).categoryChild
            child?.type() == ChildType.FURNITURE && child.id() == furniture.id()
        } ?: createItem(furniture)

    // For CatalogCategoryChildFragment.
    /**
     * Rebinds every cell: each position is queued in [resetPositions], so its cell drops the view
     * state it cached and reads its bookmark state from the bookmark storage again.
     */
    fun refreshBookmarks() {
        // Example: with 4 items, positions 0 to 3 are queued and all 4 cells are asked to rebind.
        // Each queued position is removed again by the next bind of that cell.
        resetPositions.addAll(0 until itemCount)
        notifyItemRangeChanged(0, itemCount)
    }

    // For FurnitureItem's bind.
    /** Positions whose cells recompute their cached view state at their next bind. */
    val resetPositions: MutableSet<Int> = HashSet()
}
