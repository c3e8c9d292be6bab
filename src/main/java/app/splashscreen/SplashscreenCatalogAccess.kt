/*
 * Runs the catalog-choice overlay of the splashscreen. onCreate2 wires the recycler, empty view
 * and data listener and hides the container instantly; onDestroy2 clears subscriptions, cancels
 * jobs and releases the recycler setup. handleCatalogAccesses receives the fetched list and either
 * starts the download at once when the list is empty or submits adapter items. Selecting an item
 * saves it as the secondary user, hides and clears the list, and starts the download. The close
 * button and failures go through abort, which clears credentials and reports an error or a
 * cancellation before also hiding and clearing the list.
 */
package app.splashscreen

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cart.CatalogAccessAdapter
import app.catalog.access.CatalogAccess
import app.configurator.load.CancelAllJobsAction
import app.configurator.load.JobRegistry
import app.lib.core.shared.logic.tasks.Subscriptions
import app.main.client.shared.base.errors.ErrorReport
import app.download.DownloadManager
import app.secure.prefs.AppParameters
import app.showcase.BaseViewHolder
import app.showcase.FadeAnimationHelper as LoadingViewHolder
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import app.ui.recycler.ItemAdapter
import app.ui.recycler.RecyclerSetup
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.recycler.GridLayoutManager
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.android.util.views.layouts.TalrerelRecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * ViewHolder displaying the splashscreen on which we offer the user to choose between the available
 * catalogs.
 */
class SplashscreenCatalogAccess(
    val splashScreen: SplashScreenActivity,
    root: View
) : BaseViewHolder(root), ItemAdapter.DataListener {

    private val activity: Activity = splashScreen
    val catalogAccessCache = Subscriptions()
    /**
     * Jobs default to Dispatchers.Default, but each launch in this class passes Dispatchers.Main,
     * so UI work runs on the main thread whatever thread the caller is on; everything is cancelled
     * in onDestroy2.
     */
    private val scope = JobRegistry(CoroutineScope(Dispatchers.Default))

    private val closeButton: TalrerelImageView by lazy {
        findView<TalrerelImageView>(
            R.id.splashscreen_catalog_accesses_close
        )
    }

    val targetView: View by lazy {
        findView<View>(R.id.splashscreen_catalog_accesses_container)
    }

    private val emptyView: View by lazy {
        findView<View>(R.id.splashscreen_catalog_accesses_empty)
    }

    /**
     * Built on first use from views inside targetView, setting the loading text once;
     * onDataAvailable fades that same loading layout.
     */
    private val loadingView by lazy {
        val parent = targetView
        val text = zzds.d0(this, R.string.loading)
        val holder = LoadingViewHolder(parent.findViewById<View>(R.id.item_loading_layout))
        (parent.findViewById<View>(R.id.item_loading_text) as TextView).text = text
        holder
    }

    private var presenter: RecyclerSetup? = null

    /**
     * The selection listener is attached once, when the adapter is first created: it stores the
     * chosen access, clears the shown list, and only then asks the activity to start downloading.
     */
    private val adapter by lazy {
        CatalogAccessAdapter(splashScreen).apply {
            listeners += { catalogAccess: CatalogAccess ->
                DownloadManager.saveSecondaryUserId(catalogAccess)
                reloadCatalogAccesses()
                splashScreen.onStartDownload()
            }
        }
    }

    private val recyclerView: TalrerelRecyclerView by lazy {
        findView<TalrerelRecyclerView>(R.id.splashscreen_catalog_accesses_recycler)
    }

    private val titleView: TalrerelTextView by lazy {
        findView<TalrerelTextView>(R.id.splashscreen_catalog_accesses_title)
    }

    override fun onCreate2(bundle: Bundle?) {
        val recycler = recyclerView
        val catalogAdapter = adapter
        val manager = GridLayoutManager(recycler.context, 1, 1, false)
        // The adapter and the grid manager built above are assigned on the returned setup, and
        // apply() runs last, after the empty view and data listener are in place.
        presenter = RecyclerSetup.createLinear(recycler, catalogAdapter, RecyclerView.VERTICAL).apply {
            this.adapter = catalogAdapter
            layoutManager = manager
            setEmptyView(this@SplashscreenCatalogAccess.emptyView)
            setDataListener(this@SplashscreenCatalogAccess)
            apply()
        }

        titleView.text = zzds.d0(this, R.string.catalog_choice)

        // The overlay starts fully transparent, with no animation.
        val hideAnimator = ViewAnimator(targetView, AnimationType.ALPHA_OUT)
        hideAnimator.setAnimMode(AnimationMode.INSTANT)
        hideAnimator.start()

        targetView.setOnClickListener { /* Consumes the click so it does not reach the views below */ }
        closeButton.setOnClickListener { abort() }
    }

    override fun onDestroy2() {
        // Subscriptions are cleared first, then pending jobs are cancelled and the recycler setup
        // is released; presenter is nulled so a second call skips the release.
        catalogAccessCache.clear()
        scope.cancel(CancelAllJobsAction)
        presenter?.release()
        presenter = null
    }

    /**
     * Resets the user's credentials and displays an error message.
     *
     * @param throwable An optional throwable used to display an error message to the user.
     */
    fun abort(throwable: Throwable? = null) {
        // abort may be called from Rx callbacks, so the work is posted to the main dispatcher, and
        // credentials are cleared before anything is reported.
        scope.launchWithDispatcher("EH", Dispatchers.Main) {
            AppParameters.clearCredentials()

            // With a throwable the activity gets a DISPLAYED error report; without one, as from
            // the close button, it is told the choice was cancelled.
            if (null != throwable) {
                splashScreen.onError(
                    ErrorReport.ErrorInfo(
                        ErrorReport.ReportType.DISPLAYED,
                        throwable
                    )
                )
            } else {
                splashScreen.onCatalogAccessCancelled()
            }

            reloadCatalogAccesses()
        }
    }


    /**
     * Fades the container out with the default animation mode and empties the adapter; used after
     * a selection, an abort or an empty result.
     */
    fun reloadCatalogAccesses() {
        ViewAnimator(targetView, AnimationType.ALPHA_OUT).start()
        adapter.clear()
    }

    /**
     * The first call builds the loading holder and sets its text, then hideDelayed is called on
     * it.
     */
    fun showLoading() {
        loadingView.hideDelayed()
    }

    /** The accesses are listed: the loading view fades out before them. */
    override fun onDataAvailable() {
        // Registered as data listener in onCreate2; only the loading layout inside the container
        // fades, and the list itself stays as it is.
        ViewAnimator(targetView.findViewById<View>(R.id.item_loading_layout), AnimationType.ALPHA_OUT).start()
    }

    companion object {

        // Callback called after having received all the catalog accesses. If no catalogs were
        // available, we fetch it directly
        @JvmStatic
        fun handleCatalogAccesses(holder: SplashscreenCatalogAccess, catalogAccesses: List<CatalogAccess>) {
            // Example: an empty list clears the overlay and starts the download at once, while
            // three accesses become three items submitted to the adapter.
            if (catalogAccesses.isEmpty()) {
                holder.scope.launchWithDispatcher("DIC", Dispatchers.Main) {
                    holder.reloadCatalogAccesses()
                    holder.splashScreen.onStartDownload()
                }
            } else {
                // Items are built on the calling thread; only submitItems is posted to the main
                // dispatcher.
                val items = catalogAccesses.map {
                    holder.adapter.CatalogAccessItem(it)
                }
                holder.scope.launchWithDispatcher("SD", Dispatchers.Main) {
                    holder.adapter.submitItems(items)
                }
            }
        }
    }
}
