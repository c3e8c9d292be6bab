/*
 * Hosts the catalog, opened on one CatalogItem. start and open put the item into the intent as a
 * Parcelable extra, and onCreate reads it back to build the CatalogFragment bound to
 * CATALOG_IN_ACTIVITY. The registry factory supplies the CatalogParametricController for that
 * destination. startDatasheet lets other screens show one furniture: it looks up the catalog's
 * company in the companies cache and opens a DATASHEET item.
 */
package com.talrerel.quadenix.android.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.activities.base.BaseActivity
import app.cache.manager.CacheManager
import app.core.ComponentAccess
import app.database.tables.CompaniesTable
import app.navigation.items.NavigationItem
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.core.model.objects.server.Furniture

/**
 * The catalog in its own activity: hosts one [CatalogFragment] opened on the item its intent
 * carries (a catalog, a category, a datasheet...).
 */
class CatalogActivity : BaseActivity() {

    override fun getVisibleScreens() = super.getVisibleScreens().apply {
        add(ScreenHost.Destination.CATALOG_IN_ACTIVITY)
    }

    /**
     * The intent must carry the item under ITEM_KEY, as createIntent puts it; without it, the !!
     * read throws when the fragment is first built. On recreation the extra is not read, because
     * the restored fragment is found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the restored fragment is kept, so the catalog is not stacked twice.
        supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) ?: addFragment(
            CatalogFragment.newInstance(
                0,
                ScreenHost.Destination.CATALOG_IN_ACTIVITY,
                false,
                intent.getParcelableExtra<CatalogItem>(ITEM_KEY)!!
            ),
            FRAGMENT_TAG
        )
    }

    override fun onStart() {
        // Set before super.onStart() so the drawer shows the catalog entry as current.
        navigationItem = NavigationItem.of(NavigationItem.Kind.CATALOG)
        super.onStart()
    }

    // The catalog screen is made by ScreenHost's registry, registered before onCreate looks it up.
    init {
        ScreenHost.factories[ScreenHost.Destination.CATALOG_IN_ACTIVITY] = { destination -> app.cart.controller.CatalogParametricController(destination) }
    }

    companion object {
        private const val ITEM_KEY = "CatalogActivityItem"
        private const val FRAGMENT_TAG = "CatalogFragmentTag"

        /**
         * The cast picks the Parcelable overload of putExtra, matching the getParcelableExtra read
         * in onCreate.
         */
        @JvmStatic
        fun createIntent(context: Context, item: CatalogItem): Intent =
            Intent(context, CatalogActivity::class.java).putExtra(ITEM_KEY, item as android.os.Parcelable)

        /**
         * Example: started from an activity, the catalog joins that activity's task; started from
         * an application context, it gets FLAG_ACTIVITY_NEW_TASK first.
         */
        @JvmStatic
        fun start(context: Context, item: CatalogItem) {
            val intent = createIntent(context, item)
            // Started from a context that is not an activity, the catalog needs its own task.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * Another name for start, with the same flag rule.
         */
        @JvmStatic
        fun open(context: Context, item: CatalogItem) = start(context, item)

        /** Opens the catalog on the datasheet of [furniture], titled [label]. */
        @JvmStatic
        fun startDatasheet(context: Context, furniture: Furniture, label: String?) {
            // Needs ComponentAccess.instance to be set and the companies cache to be a
            // CompaniesTable. The item carries the furniture's id as its configuration, plus the
            // given label or none.
            val catalog = furniture.catalog()
            val company = (ComponentAccess.instance!!.store
                .getCache(CacheManager.CacheType.COMPANIES) as CompaniesTable)
                .findCompanyByCatalog(catalog)
            start(
                context,
                CatalogItem(
                    CatalogItem.DisplayMode.DATASHEET, catalog, company, null, null,
                    CatalogItem.ConfigurationPair(furniture.id()), label
                )
            )
        }
    }
}
