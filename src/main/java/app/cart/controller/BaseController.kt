/*
 * Base for screen controllers: bind2 and unbind attach and detach the activity and raise or lower
 * active, and onActivityStarted forwards to onStart. The save and restore pair keeps active under
 * a destination-scoped key. getContext, getBoolean and activity throw outside a binding, so
 * subclasses may reach the activity only between bind2 and unbind. The file also adds two Activity
 * extensions: report hands off to its config, and openStoredItem opens a video or a catalog stored
 * under a key.
 */
package app.cart.controller

import android.os.Bundle
import androidx.annotation.BoolRes
import android.app.Activity
import app.activities.base.BaseActivity
import app.cache.manager.CacheManager
import app.core.ComponentAccess
import app.crash.report.CrashReporter
import app.data.db.DataLayer
import app.database.tables.CompaniesTable
import app.storage.ConfiguratorLoaderCache
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.VideoActivity
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.BaseFragment

/**
 * A screen's controller: made by [ScreenHost.factories] for one [destination], bound to its
 * activity while that activity is started, and keeping the screen's state across instance-state
 * saves.
 */
abstract class BaseController(val destination: ScreenHost.Destination) : ScreenHost {

    /** The activity while bound; null between [unbind] and the next [bind2]. */
    var baseActivity: BaseActivity? = null

    /** Set by a controller once its state is built; callbacks before then do nothing. */
    protected var ready: Boolean = false

    /** Whether the screen is the one in front, so that back presses are handled by it. */
    // Its setter keeps off the JVM name setActive, which MainScreenFragment declares (FragmentView).
    @set:JvmName("setActiveFlag")
    var active: Boolean = false

    /** How the screen is shown: normally, or in the drawer. */
    val displayState: BaseFragment.OpeningMode
        get() = openingMode

    /**
     * Not saved with the instance state, so a new controller starts in NORMAL whatever mode was
     * set before.
     */
    private var openingMode: BaseFragment.OpeningMode = BaseFragment.OpeningMode.NORMAL

    override fun bind2(activity: BaseActivity) {
        baseActivity = activity
        // Bound to its activity, the screen is in front until the activity lets it go.
        active = true
    }

    override fun onActivityStarted() = onStart()

    override fun unbind() {
        baseActivity = null
        // Cleared on unbind, so a detached screen no longer counts as the front one for back
        // presses.
        active = false
    }

    /** Called once the activity it is bound to has started, its fragments attached. */
    protected open fun onStart() {}

    /** Drops what the controller still runs (its subscriptions) when the screen goes for good. */
    open fun release() {}

    /** The activity the controller is bound to; only valid while bound. */
    fun getContext(): BaseActivity =
        baseActivity ?: throw IllegalStateException("$destination is not bound to an activity")

    fun getBoolean(@BoolRes id: Int): Boolean = getContext().resources.getBoolean(id)

    fun setDisplayState(state: BaseFragment.OpeningMode) {
        openingMode = state
    }

    /** [name] made unique to this destination, so several controllers can share one bundle. */
    fun key(name: String): String = destination.name + "." + name

    /** A fragment or dialog tag unique to this destination. */
    fun uniqueTag(name: String): String = destination.name + "-" + name

    open fun onSaveInstanceState(bundle: Bundle) {
        // For a destination named CART the key is CART.ACTIVE.
        bundle.putBoolean(key("ACTIVE"), active)
    }

    open fun onRestoreInstanceState(bundle: Bundle?) {
        // A null bundle, or one without the key, leaves active unchanged.
        if (bundle != null) active = bundle.getBoolean(key("ACTIVE"), active)
    }

    // For SenderController.
    /** The activity the controller is bound to ([getContext] under the name the sender uses). */
    open fun activity(): BaseActivity = getContext()

    /** The destination this controller serves, which its process keys and dialogs are scoped to. */
    val targetedController: ScreenHost.Destination
        get() = destination

    /** Called when the activity it is bound to resumes (back from another app, e.g. a mail app). */
    open fun onResume() {}
}

/** Reports an error from a controller's activity, as [config] says. */
fun Activity.report(config: CrashReporter.ReportConfig) = config.report()

/**
 * Opens the item stored under [key] (see [ConfiguratorLoaderCache]); false when nothing is
 * stored there or the stored catalog no longer exists.
 */
fun Activity.openStoredItem(key: String): Boolean {
    val value = ConfiguratorLoaderCache.get(this, key) ?: return false
    // Only these two keys are handled; any other key returns false even when a value is stored.
    return when (key) {
        "HOME_SCREEN_VIDEO_ID" -> {
            // The stored value is passed unchanged as the video's id.
            VideoActivity.start(this, value)
            true
        }
        "HOME_SCREEN_CATALOG_ID" -> {
            // A value that is not a number, or a catalog id no longer found, ends in false;
            // DataLayer.instance must be set, or !! throws.
            val catalog = value.toLongOrNull()?.let { DataLayer.instance!!.catalogs().findById(it) }
                ?: return false
            // ComponentAccess.instance must be set and the companies cache must be a
            // CompaniesTable, or this line throws.
            val company = (ComponentAccess.instance!!.store.getCache(CacheManager.CacheType.COMPANIES) as CompaniesTable)
                .findCompanyByCatalog(catalog)
            CatalogActivity.start(this, CatalogItem(CatalogItem.DisplayMode.DIRECT_CHILDREN, catalog, company))
            true
        }
        else -> false
    }
}
