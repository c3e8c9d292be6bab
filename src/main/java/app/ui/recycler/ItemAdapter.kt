/*
 * Two init blocks route FlexibleAdapter's click and long-click callbacks to the open onItemClick
 * and onItemLongClick. After each update, onPostUpdate counts content items and notifies the
 * attach and data listeners. Registered observers are tracked so stable ids can change after
 * FlexibleAdapter has observed itself, and refreshItem marks a position before rebinding it.
 */
package app.ui.recycler

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver
import app.ui.recycler.item.ListItem
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import eu.davidea.flexibleadapter.FlexibleAdapter
import java.lang.ref.WeakReference

/**
 * Adapter of the app's lists (a FlexibleAdapter of [ListItem]s): item clicks, the selection by
 * position (whose modes are [ActionModeSelector.SelectionMode]'s ordinals, as FlexibleAdapter's
 * IDLE, SINGLE and MULTI), and listeners told when the list turns empty or gets data.
 */
open class ItemAdapter<I : ListItem<*, *>>(items: List<I>? = null, stableIds: Boolean = false) : FlexibleAdapter<I>(items?.toMutableList() ?: ArrayList(), null, stableIds) {

    /** Told whether the list is empty each time that changes (RecyclerSetup shows its empty view). */
    interface AttachListener {
        fun onAttachChanged(isAttached: Boolean)
    }

    /** Told when the list gets content items. */
    interface DataListener {
        // Empty by default: a screen such as ToolVideos listens without acting on it.
        fun onDataAvailable() {}
    }

    /**
     * Both lists are notified over copies, so a listener may add or remove listeners while being
     * told.
     */
    val attachListeners: MutableList<AttachListener> = ArrayList()
    val dataListeners: MutableList<DataListener> = ArrayList()

    /** The fragment or activity showing the list, held weakly so the adapter does not keep it. */
    var fragmentRef: WeakReference<Fragment>? = null
    var activityRef: WeakReference<Activity>? = null

    /**
     * Starts true: a first update that brings content tells attach listeners false, and a first
     * update that stays empty tells them nothing.
     */
    private var wasEmpty = true

    /**
     * A click on a position with no item returns false. onItemLongClick runs only when onItemClick
     * returned false, and the result of whichever ran last goes back to FlexibleAdapter.
     */
    init {
        addListener(FlexibleAdapter.OnItemClickListener { _: View, position: Int ->
            val item = getItem(position)
            item != null && (onItemClick(item, position) || onItemLongClick(item, position))
        })
    }

    /** The items the list shows, headers and footers included. */
    val items: List<I>
        get() = currentItems

    /** Called when [item] at [position] is clicked; true lets the adapter toggle its selection. */
    open fun onItemClick(item: I, position: Int): Boolean = false

    /**
     * Glide for the items' images, tied to the list's fragment when it has one so its loads stop
     * with the fragment, else to [context].
     */
    fun glide(context: Context): RequestManager = fragmentRef?.get()?.let { Glide.with(it) } ?: Glide.with(context)

    /** How many content items (neither header nor footer) the list holds. */
    fun dataCount(): Int = currentItems.count { it.type() == ListItem.ItemKind.OTHER }

    fun positionOf(item: I): Int = getGlobalPositionOf(item)

    /**
     * These are thin wrappers over FlexibleAdapter's selection, under the names the app uses.
     */
    fun selectedPositions(): List<Int> = selectedPositions

    fun selectedCount(): Int = selectedItemCount

    fun toggle(position: Int) = toggleSelection(position)

    /** Sets the selection mode by its ordinal in [ActionModeSelector.SelectionMode]. */
    fun setSelectionMode(mode: Int) {
        // Assigns through FlexibleAdapter's setMode by Kotlin property syntax.
        this.mode = mode
    }

    /** Replaces the items, then tells the listeners of the new state. */
    open fun submitItems(items: List<I>) {
        updateDataSet(items)
    }

    /**
     * Example: going from two content items to a header only, dataCount is 0 and empty differs
     * from wasEmpty, so attach listeners hear true and data listeners are skipped; the reverse
     * tells attach listeners false, then data listeners.
     */
    override fun onPostUpdate() {
        super.onPostUpdate()
        val empty = dataCount() == 0
        if (empty != wasEmpty) {
            wasEmpty = empty
            for (listener in attachListeners.toList()) listener.onAttachChanged(empty)
        }
        // Data listeners hear of every update that leaves content, not only the change to
        // non-empty.
        if (!empty) for (listener in dataListeners.toList()) listener.onDataAvailable()
    }

    // For CatalogCategoryGridFragment.
    /** Whether the list is still to load: it holds no content item yet. */
    fun needsRefresh(): Boolean = dataCount() == 0

    // For DatasheetFragment (and VideoListLoadAction): items are submitted from the main thread
    // through this handler, outside a bind under way.
    val mainHandler: android.os.Handler = android.os.Handler(android.os.Looper.getMainLooper())

    // For DatasheetFragment.
    fun indexOf(item: I): Int = positionOf(item)

    // For FurnitureAdapter.
    /** The context of the list's fragment, else of its activity; throws when neither is held. */
    fun context(): Context = fragmentRef?.get()?.context ?: activityRef!!.get()!!

    // For FurnitureAdapter.
    /**
     * The item's action, run after [onItemClick] on a click and on a long click: the furniture
     * list's selection, else its datasheet; true when the selection took the click.
     */
    open fun onItemLongClick(item: I, position: Int): Boolean = false

    /**
     * Runs after the first init block, so the click listener is added first; a position without an
     * item is ignored.
     */
    init {
        // FlexibleAdapter's long-click listener returns nothing, so the result is not used here.
        addListener(FlexibleAdapter.OnItemLongClickListener { position: Int ->
            getItem(position)?.let { onItemLongClick(it, position) }
        })
    }

    // For ProjectListFragment. A list whose adapter was made with stable ids asks for them again
    // without effect.
    /** Gives the items stable ids (or not), unless the adapter already does. */
    fun setStableIds(stableIds: Boolean) {
        // Goes through the override below, which sets registered observers aside for the change.
        if (stableIds != hasStableIds()) setHasStableIds(stableIds)
    }

    // For SearchAdapter and PartChooserAdapter, which ask for stable ids once made. RecyclerView
    // refuses the change once the adapter is observed, and FlexibleAdapter observes itself from
    // its constructor: the observers it has before a list shows it are set aside while the ids
    // change.
    private lateinit var observers: MutableList<AdapterDataObserver>

    /**
     * FlexibleAdapter's constructor calls this before this class's initializers run; observers is
     * lateinit with no initializer, so it is made on that first call and the entry survives
     * construction.
     */
    override fun registerAdapterDataObserver(observer: AdapterDataObserver) {
        if (!::observers.isInitialized) observers = ArrayList()
        observers.add(observer)
        super.registerAdapterDataObserver(observer)
    }

    override fun unregisterAdapterDataObserver(observer: AdapterDataObserver) {
        observers.remove(observer)
        super.unregisterAdapterDataObserver(observer)
    }

    override fun setHasStableIds(hasStableIds: Boolean) {
        // Observers are removed and added back through super, not through this class's overrides,
        // so the observers list keeps them all. Example: with only FlexibleAdapter's own observer
        // held, it is removed, the flag changes with no observer attached, and then it is added
        // back.
        if (!::observers.isInitialized || hasStableIds == hasStableIds()) return super.setHasStableIds(hasStableIds)
        val own = observers.toList()
        own.forEach { super.unregisterAdapterDataObserver(it) }
        super.setHasStableIds(hasStableIds)
        own.forEach { super.registerAdapterDataObserver(it) }
    }

    // For PartChooserAdapter and ConfigurableTargetAdapter.
    /**
     * Positions whose items drop what they cached for their views (price, loading step, photo
     * loader) at their next bind, each once: mark the position, then notify its change.
     */
    val pendingPositions: MutableSet<Int> = HashSet()

    // For ChooserItems_Base.showConfiguration.
    /** Binds the item at [position] again, rebuilding what it cached for its views. */
    fun refreshItem(position: Int) {
        // The mark goes in before the notify so the bind it schedules finds it; the set holds a
        // position once, however many calls come first.
        pendingPositions.add(position)
        notifyItemChanged(position)
    }
}
