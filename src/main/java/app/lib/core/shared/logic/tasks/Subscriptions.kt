/*
 * Holds at most one Disposable per key, so a screen can restart a task under the same key without
 * leaving the previous run going. Every path to the map goes through a method synchronized on the
 * instance, so starting, adding, cancelling and clearing never interleave. The extra names only
 * forward to start or clear.
 */
package app.lib.core.shared.logic.tasks

import io.reactivex.rxjava3.disposables.Disposable

/**
 * Running subscriptions by key: starting one under a key disposes the one that ran under it, and
 * [clear] disposes them all.
 */
class Subscriptions {
    /**
     * Keys are matched by equals, so a string key such as "CartAddition" is the same slot from any
     * caller.
     */
    private val running: MutableMap<Any, Disposable> = mutableMapOf()

    /** Subscribes with [subscribe] under [key], in place of what ran under it. */
    @Synchronized
    fun start(key: Any, subscribe: () -> Disposable) {
        // The old run is disposed before the new one subscribes, so two runs under one key never
        // overlap. If subscribe throws, the key is left empty.
        running.remove(key)?.dispose()
        running[key] = subscribe()
    }

    @Synchronized
    fun clear() {
        // Every run is disposed before the map is emptied; a later start under any key begins from
        // nothing.
        running.values.forEach { it.dispose() }
        running.clear()
    }

    // Added for the configurator host (BaseConfiguratorController.subscriptions): its calls
    // subscribe under a key, keep a ready subscription under a key, and cancel one key.

    /** Same as [start]: subscribes with [subscribe] under [key], in place of what ran under it. */
    fun subscribe(key: Any, subscribe: () -> Disposable) = start(key, subscribe)

    /** Keeps the running [disposable] under [key], disposing what ran under it. */
    @Synchronized
    fun add(key: Any, disposable: Disposable) {
        // Same replacement rule as start, but the disposable is already subscribed when it
        // arrives.
        running.remove(key)?.dispose()
        running[key] = disposable
    }

    /** Disposes what runs under [key]. */
    @Synchronized
    fun cancel(key: Any) {
        // An unknown key does nothing.
        running.remove(key)?.dispose()
    }

    // For ScriptController (its TaskExecutor).
    /** Same as [start]: runs [task] under [key], in place of what ran under it. */
    fun submit(key: Any, task: () -> Disposable) = start(key, task)

    // For CatalogCategoryGridFragment.
    /** Same as [start]: runs [task] under [key], in place of what ran under it. */
    fun execute(key: Any, task: () -> Disposable) = start(key, task)

    // For CatalogParametricItemCountOptissimeFragment.
    /** Same as [start]: runs [task] under [key], in place of what ran under it. */
    fun enqueue(key: Any, task: () -> Disposable) = start(key, task)

    // For MainScreenFragment.kt.
    /** Same as [start]: subscribes with [subscribe] under [key], in place of what ran under it. */
    fun register(key: Any, subscribe: () -> Disposable) = start(key, subscribe)

    /** Same as [clear]: disposes every running subscription. */
    fun dispose() = clear()
}
