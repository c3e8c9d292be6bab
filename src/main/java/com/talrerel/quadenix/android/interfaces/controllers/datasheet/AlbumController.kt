/*
 * Loads a furniture configuration on an IO thread and publishes it on the main thread as a new
 * State, with the datasheet's tabs built from what the furniture has. Registered AlbumListeners
 * are told when the state changes and asked to show or hide the album. Those that are also
 * DatasheetListeners refresh their datasheet too. reset drops the state and any load, so one
 * controller can serve another datasheet.
 */
package com.talrerel.quadenix.android.interfaces.controllers.datasheet

import android.util.Log
import app.cart.DescriptionAdapter.DescriptionTab
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.enums.furniture.FurnitureDescTabs
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ParametricInformation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The presenter of a catalog's datasheet and of its fullscreen photo album: loads the furniture's
 * configuration, keeps it with the datasheet's tabs, and tells the screens registered with it.
 * One per catalog screen, shared by the datasheet and the album it opens.
 */
class AlbumController {

    /** What the datasheet shows: the loaded configuration and its tabs, in display order. */
    class State {
        var configuration: Configuration? = null
        val tabs: MutableList<DescriptionTab> = ArrayList()

        /** Whether the furniture has a main photo, shown above the tabs. */
        var hasHeaderImage: Boolean = false

        fun isLoaded(): Boolean = configuration != null

        /**
         * False when nothing is loaded or when the furniture has no album photos.
         */
        fun hasPhotos(): Boolean = configuration?.furniture()?.albumPhotos()?.isNotEmpty() == true
    }

    /**
     * Keeps registration order and ignores a listener added twice.
     */
    private val listeners = LinkedHashSet<AlbumListener>()
    /**
     * Replaced whole on each load and on reset, rather than edited in place here.
     */
    private var state = State()
    /**
     * The load under way, disposed when a new load or a reset starts.
     */
    private var loading: Disposable? = null

    fun state(): State = state

    /** Forgets the configuration and stops a load under way, before another datasheet uses this. */
    fun reset() {
        loading?.dispose()
        loading = null
        state = State()
    }

    fun addListener(listener: AlbumListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: AlbumListener) {
        listeners.remove(listener)
    }

    /**
     * Loads configuration [configurationId] off the main thread, then fills the state and tells
     * the listeners; a failed load leaves the state unloaded.
     */
    fun loadConfiguration(configurationId: Long, parametricInformation: ParametricInformation?) {
        // Disposing the earlier load first means only the latest configuration reaches onLoaded.
        loading?.dispose()
        loading = Single.fromCallable {
            DataLayer.configurationLoader().getConfiguration(configurationId, parametricInformation)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ configuration -> onLoaded(configuration) }, { error ->
                Log.e("AlbumController", "Cannot load configuration $configurationId", error)
            })
    }

    private fun onLoaded(configuration: Configuration) {
        // The load has finished, so there is nothing left to dispose.
        loading = null
        val loaded = State()
        loaded.configuration = configuration
        val furniture = configuration.furniture()
        loaded.hasHeaderImage = furniture.mainPhoto() != null
        // The details always show; the other tabs only when the furniture has something for
        // them. A divider separates two tabs.
        val kinds = ArrayList<FurnitureDescTabs>()
        kinds.add(FurnitureDescTabs.DETAILS)
        kinds.add(FurnitureDescTabs.MORE_INFO)
        if (furniture.description != null || configuration.hasCollection()) {
            kinds.add(FurnitureDescTabs.DESCRIPTION)
        }
        if (furniture.albumPhotos().isNotEmpty()) {
            kinds.add(FurnitureDescTabs.PUBLIC_ALBUM)
        }
        // Each tab gets its list index: with a description and photos, the tabs are DETAILS 0,
        // DIVIDER 1, MORE_INFO 2, DIVIDER 3, DESCRIPTION 4, DIVIDER 5, PUBLIC_ALBUM 6.
        kinds.forEachIndexed { index, kind ->
            if (index > 0) {
                loaded.tabs.add(DescriptionTab(FurnitureDescTabs.DIVIDER, loaded.tabs.size))
            }
            loaded.tabs.add(DescriptionTab(kind, loaded.tabs.size))
        }
        // The new state is published before the listeners are told, so they read it through
        // state().
        state = loaded
        // Iterating a copy lets a listener remove itself or another during the callback without a
        // ConcurrentModificationException.
        for (listener in listeners.toList()) {
            listener.onAlbumChanged()
            (listener as? DatasheetListener)?.refreshDatasheet()
        }
    }

    /** Whether the datasheet offers to display the furniture in 3D: not for a furniture shown without a model. */
    fun isVisualizationEnabled(): Boolean = state.configuration?.furniture()?.isDisplayable == true

    /** Opens the fullscreen album at photo [position]. */
    fun openAlbum(position: Int) {
        // Same copy as in onLoaded; every listener gets the same position.
        for (listener in listeners.toList()) {
            listener.showAlbum(position)
        }
    }

    /** Closes the fullscreen album. */
    fun closeAlbum() {
        for (listener in listeners.toList()) {
            listener.hideAlbum()
        }
    }
}
