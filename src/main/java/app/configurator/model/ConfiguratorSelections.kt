/*
 * Holds the configurator's listener registrations as concurrent sets, one per listener type, which
 * allow adding, removing and iterating from several threads. Several read-only properties hand out
 * the same set objects under other names, so a listener added through an alias lands in the
 * backing set and is reached by removeFromAll. removeFromAll is the one place that unregisters a
 * listener from every set at once.
 */
package app.configurator.model

import app.listeners.AccessoryListener
import app.listeners.ActionListener
import app.listeners.ActionsChangedListener
import app.listeners.CameraModeListener
import app.listeners.DisplayListener
import app.listeners.ModeListener
import app.listeners.ConfigurationListener
import app.listeners.DismissListener
import app.listeners.EmptyStateListener
import app.listeners.ItemListener
import app.listeners.PageNavigationListener
import app.listeners.ProjectViewListener
import app.listeners.ToggleListener
import app.listeners.TransformListener
import app.listeners.VisibilityListener
import com.google.common.collect.Sets

class ConfiguratorSelections {

    /**
     * Guava's concurrent sets are backed by a ConcurrentHashMap: iterating never throws on a
     * concurrent change, and null elements are rejected.
     */
    val arItems: MutableSet<ToggleListener> = Sets.newConcurrentHashSet()
    val placedItems: MutableSet<PageNavigationListener> = Sets.newConcurrentHashSet()
    val partItems: MutableSet<ProjectViewListener> = Sets.newConcurrentHashSet()
    val furnitureItems: MutableSet<EmptyStateListener> = Sets.newConcurrentHashSet()
    val cameraItems: MutableSet<ActionListener> = Sets.newConcurrentHashSet()
    val toolboxItems: MutableSet<AccessoryListener> = Sets.newConcurrentHashSet()

    val transformItems: MutableSet<TransformListener> = Sets.newConcurrentHashSet()
    val eventItems: MutableSet<VisibilityListener> = Sets.newConcurrentHashSet()
    val modeItems: MutableSet<DismissListener> = Sets.newConcurrentHashSet()
    val viewItems: MutableSet<ConfigurationListener> = Sets.newConcurrentHashSet()
    val actionItems: MutableSet<ItemListener> = Sets.newConcurrentHashSet()

    /** Removes [listener] from every set, or clears them all when it is null. */
    fun removeFromAll(listener: Any?) {
        // A non-null listener is removed from the eleven sets above and the four host-only sets
        // below; a set that never held it is left unchanged.
        listener?.let {
            arItems.remove(it)
            placedItems.remove(it)
            partItems.remove(it)
            furnitureItems.remove(it)
            cameraItems.remove(it)
            transformItems.remove(it)
            toolboxItems.remove(it)
            eventItems.remove(it)
            modeItems.remove(it)
            viewItems.remove(it)
            actionItems.remove(it)
            displayedListeners.remove(it)
            modeListeners.remove(it)
            cameraListeners.remove(it)
            actionListeners2.remove(it)
        } ?: run {
            // The null branch clears only the eleven sets declared first; displayedListeners,
            // modeListeners, cameraListeners and actionListeners2 keep their entries.
            arItems.clear()
            placedItems.clear()
            partItems.clear()
            furnitureItems.clear()
            cameraItems.clear()
            transformItems.clear()
            toolboxItems.clear()
            eventItems.clear()
            modeItems.clear()
            viewItems.clear()
            actionItems.clear()
        }
    }

    // Added for ConfiguratorHost (w2host): the host's names of the sets above whose listener
    // types match, so removeFromAll still covers them.
    val toggleListeners: MutableSet<ToggleListener> get() = arItems
    /**
     * Each alias getter returns the backing set itself, not a copy, so partItems is reached as
     * viewListeners2 and as projectViewListeners alike.
     */
    val viewListeners2: MutableSet<ProjectViewListener> get() = partItems
    val actionListeners: MutableSet<ActionListener> get() = cameraItems
    val accessoryListeners: MutableSet<AccessoryListener> get() = toolboxItems
    val visibilityListeners: MutableSet<VisibilityListener> get() = eventItems
    val dismissListeners: MutableSet<DismissListener> get() = modeItems
    val configurationListeners: MutableSet<ConfigurationListener> get() = viewItems

    // For ConfiguratorHost.kt: the listener kinds the host registers that no set above holds.
    val displayedListeners: MutableSet<DisplayListener> = Sets.newConcurrentHashSet()
    /**
     * These sets and displayedListeners are separate instances rather than aliases; a listener
     * leaves them only through removeFromAll with that listener or direct removal.
     */
    val modeListeners: MutableSet<ModeListener> = Sets.newConcurrentHashSet()
    val cameraListeners: MutableSet<CameraModeListener> = Sets.newConcurrentHashSet()
    val actionListeners2: MutableSet<ActionsChangedListener> = Sets.newConcurrentHashSet()
    // For ProjectManager: the project view listeners, told of a project's export.
    val projectViewListeners: MutableSet<ProjectViewListener> get() = partItems
    // For ConfigurationApplyLambda.kt: the screens told when the configuration points show.
    val transformListeners: MutableSet<TransformListener> get() = transformItems
}
