/*
 * Runs one drawer entry's action, chosen by the integer type fixed at construction; the instance
 * is itself a no-argument function, so it can be stored wherever a callback is expected. Every
 * branch reads the activity from the drawer manager when invoked, and most start an activity with
 * FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance already in the task is brought forward instead of
 * being stacked again. Types 0 and 3 hand off to the manager and PlayStore, and any type outside 0
 * to 9 throws NullPointerException.
 */
package app.activities.base

import android.app.Activity
import android.content.Intent
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.BookmarksActivity
import com.talrerel.quadenix.android.activities.CartActivity
import com.talrerel.quadenix.android.activities.CatalogActivity
import com.talrerel.quadenix.android.activities.ProjectsActivity
import com.talrerel.quadenix.android.activities.SettingsActivity
import com.talrerel.quadenix.android.activities.WebViewClassicActivity
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import app.support.UrlOpener
import permission.PlayStore

class DrawerItemAction(private val type: Int, private val owner: BaseActivity.DrawerManager) : () -> Unit {
    override fun invoke() {
        when (type) {
            0 -> owner.onHomeClicked()
            1 -> {
                val activity: Activity = owner.activity
                // Type 1 opens the catalog at its default item, while type 6 below opens it at the
                // item CatalogItem.FACTORY derives from the current activity.
                activity.startActivity(CatalogActivity.createIntent(activity, CatalogItem.FACTORY.defaultItem()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
            2 -> {
                val activity: Activity = owner.activity
                activity.startActivity(SettingsActivity.createIntent(activity, null).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
            3 -> PlayStore.openStorePage(owner.activity)
            4 -> {
                // The resource flag chooses between the in-app web view and passing the web_link
                // string to UrlOpener; unlike the other activity starts, the web view intent
                // carries no reorder flag.
                if (owner.activity.resources.getBoolean(R.bool.enable_drawer_website_webview)) {
                    val activity: Activity = owner.activity
                    activity.startActivity(Intent(activity, WebViewClassicActivity::class.java))
                } else {
                    val activity = owner.activity
                    UrlOpener.openUrl(activity, zzds.a0(activity, R.string.web_link))
                }
            }
            5 -> {
                val activity: Activity = owner.activity
                activity.startActivity(Intent(activity, BookmarksActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
            6 -> {
                val activity: Activity = owner.activity
                activity.startActivity(CatalogActivity.createIntent(activity, CatalogItem.FACTORY.forActivity(activity)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
            7 -> {
                val activity: Activity = owner.activity
                activity.startActivity(CartActivity.createIntent(activity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
            8 -> {
                val activity: Activity = owner.activity
                // HomeActivityBase.homeIntent picks the landscape or portrait home class from the
                // is_tablet flag.
                activity.startActivity(HomeActivityBase.homeIntent(activity).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
            9 -> {
                val activity: Activity = owner.activity
                activity.startActivity(Intent(activity, ProjectsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
            }
            else -> throw NullPointerException()
        }
    }
}
