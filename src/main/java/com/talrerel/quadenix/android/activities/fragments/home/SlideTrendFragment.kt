/*
 * Shows one trend's photo as an interactive image whose points come from that trend's points of
 * information. The trend is read lazily from the trends cache using the id in the fragment
 * arguments. onAttach looks up and initialises the home controller, and onCreate fills a points
 * adapter keyed by point id. onCreateView then gives the image view the photo, adapter, controller
 * listener and per-state icons, and attaches the controller. onDestroyView detaches the controller
 * and onDetach drops it. Because onCreateView dereferences the controller and adapter with !!,
 * onAttach and onCreate must both have run before it.
 */
package com.talrerel.quadenix.android.activities.fragments.home

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.showcase.BaseViewHolder
import app.cart.controller.HomeController
import app.search.panel.ScreenHost
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.InteractiveImageView
import app.core.ComponentAccess
import app.database.tables.TrendTable
import app.cache.manager.CacheManager
import app.database.query.TypedCursor
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation
import com.talrerel.quadenix.core.model.objects.server.Trend

class SlideTrendFragment : BaseFragment<SlideTrendFragment.ImageHolder>() {
    /**
     * Evaluated on first use, which is in onCreate. It queries by the TREND_ID_KEY argument and
     * reads only the first row. `use` closes the cursor even if reading throws. If no row matches,
     * `i` is null and `!!` throws, so the argument must name a trend that exists.
     */
    private val trend: Trend by lazy {
        val trendCache =
            ComponentAccess.instance!!.store.getCache(CacheManager.CacheType.TRENDS) as TrendTable
        val trendCursor: TypedCursor = trendCache.queryTrends(
            requireArguments().getLong("TREND_ID_KEY")
        )
        val i = trendCursor.use {
            if (trendCursor.moveToNext()) trendCache.readTrend(trendCursor) else null
        }
        i!!
    }
    /**
     * Built in onCreate and read with `!!` in onCreateView, so a view created before onCreate
     * would throw.
     */
    var adapter: InteractiveImageView.PointsAdapter? = null
    /**
     * Non-null from onAttach until onDetach. onCreateView and the holder lambdas rely on that
     * window.
     */
    var homeController: HomeController? = null
    override fun createContentHolder(view: View): ImageHolder {
        return ImageHolder(view)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        homeController = getController().findScreen(ScreenHost.Destination.HOME) as HomeController
        if (homeController == null) {
            throw ClassCastException(requireActivity().localClassName + " must implement HomeController")
        }
        // Runs on every attach, so a fragment re-attached to a new host initialises that host's
        // controller again.
        homeController!!.init()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val _pointAdapter: InteractiveImageView.PointsAdapter =
            InteractiveImageView.PointsAdapter()
        adapter = _pointAdapter
        for (information: PhotoPointOfInformation in trend.getPois()) {
            val pointOfInformation = information
            // Each point is stored under its own id, so the adapter can look points up by id
            // rather than by position.
            _pointAdapter.points.put(
                pointOfInformation.id,
                pointOfInformation
            )
        }
        // Called once after the loop, so observers see the full point set in one change instead of
        // one change per point.
        _pointAdapter.notifyChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view: View =
            inflateView(inflater, group, bundle, R.layout.fragment_interactivephoto)
        runOnView(
            { c: ImageHolder ->
                val view: InteractiveImageView = c.imageView
                // A trend whose photo() is null makes this `!!` throw while the view is being
                // built.
                view.setPhoto(trend.photo()!!)
                val view1: InteractiveImageView = c.imageView
                view1.setAdapter(adapter!!)
                val view2: InteractiveImageView = c.imageView
                view2.listeners.add(homeController!!)
                val view3: InteractiveImageView = c.imageView
                val drawable: Drawable? = AppCompatResources
                    .getDrawable(c.context, R.drawable.ic_action_add)
                val drawable1: Drawable? = AppCompatResources
                    .getDrawable(c.context, R.drawable.ic_action_add)
                val drawable2: Drawable? = AppCompatResources
                    .getDrawable(c.context, R.drawable.ic_action_add)
                // One drawable per point state, indexed by the state's ordinal
                val drawables: Array<Drawable?> = view3.drawables
                drawables[InteractiveImageView.PointState.NORMAL.ordinal] = drawable
                drawables[InteractiveImageView.PointState.PRESSED.ordinal] = drawable1
                drawables[InteractiveImageView.PointState.ACTIVATED.ordinal] = drawable2
                // Must follow the drawable assignments so the shapes pick up the new icons. All
                // three states currently get the same add icon.
                view3.rebuildShapes()
                val currentController = homeController
                // Paired with detachListener in onDestroyView: the controller's listener is on
                // while this view is shown and off once it goes.
                currentController!!.attachListener(c.imageView)
            }
        )
        return view
    }

    override fun onDestroyView() {
        runOnView(
            { imageHolder: ImageHolder ->
                homeController?.detachListener(imageHolder.imageView)
            }
        )
        super.onDestroyView()
    }

    override fun onDetach() {
        // Dropping the reference after detach means a later attach must look the controller up
        // again in onAttach.
        homeController = null
        super.onDetach()
    }

    class ImageHolder(view: View) :
        BaseViewHolder(view) {
        /**
         * Casts the holder's root view, so the inflated layout's root must itself be an
         * InteractiveImageView or first access throws.
         */
        val imageView: InteractiveImageView by lazy { view as InteractiveImageView }
    }
}
