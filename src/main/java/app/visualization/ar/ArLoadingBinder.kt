/*
 * Builds the AR loading overlay inside the helper's container when run, then animates the
 * container in. It does nothing unless the helper is loaded, which ArLoadingHelper.attach sets
 * together with the container. Otherwise it clears the container and inflates the loading layout.
 * It links the print-marker view and label to the version cache's marker URL and loads the
 * tutorial image through Glide. It then binds the helper's checkbox, button and waiting view from
 * the added layout, and the checkbox mirrors and writes the CLOSE_BIG_LOADING parameter.
 */
package app.visualization.ar

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import app.support.AnimationMode
import app.support.AnimationType
import app.support.UrlOpener
import app.support.ViewAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import app.activities.base.BaseActivity
import app.data.db.DataLayer
import app.catalog.tasks.VersionCache

class ArLoadingBinder(
    val helper: ArLoadingHelper,
    val activity: Activity
) : Runnable {
    override fun run() {
        // ArLoadingHelper sets loaded with the container in attach and clears both in reset, so
        // this guard keeps a reset helper away from the container!! calls below.
        if (!helper.loaded) return
        // Clearing first means that running this again replaces the layout instead of stacking a
        // second copy.
        helper.views.container!!.removeAllViews()
        // The layout is not attached on inflation, so it can be configured before it is added
        // further down.
        val inflatedView: View =
            LayoutInflater.from(activity).inflate(
                R.layout.fragment_visualization_help_ar_loading,
                helper.views.container, false
            )
        val contents: TalrerelImageView = inflatedView.findViewById(
            R.id.fragment_visualization_help_ar_loadingimage
        )
        inflatedView.findViewById<View>(R.id.fragment_visualization_help_ar_print_marker)
            .setOnClickListener(
                View.OnClickListener {
                    // The version cache is read at click time, so the link follows whatever marker
                    // URL is cached then.
                    UrlOpener.openUrl(
                        activity,
                        (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).markerUrl
                    )
                }
            )
        (
            inflatedView.findViewById<View>
                (R.id.fragment_visualization_help_ar_print_marker_text) as TextView
            )
            .text =
            (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).version.displayedMarkerUrl
        // The layout must be in the container before bindViews runs, because bindViews looks its
        // views up through the container.
        helper.views.container!!.addView(inflatedView)
        // sizeMultiplier 0.75 asks Glide for three quarters of the target size, so a 400 px wide
        // view gets a 300 px image, and fitCenter scales it to fit without cropping.
        val options = RequestOptions()
            .sizeMultiplier(0.75f)
            .fitCenter()
        val request = Glide.with(activity)
            .load(R.drawable.tuto_ar)
            .apply(options)
        contents.set(request)
        // If bindViews ran before addView, the checkbox and button lookups would find nothing and
        // the !! accesses below would throw.
        helper.views.bindViews()
        // The stored value is set before the listener is attached, so this assignment does not
        // write the parameter back.
        helper.views.checkBox!!.isChecked =
            AppParameters.instance.getBoolean(activity, "CLOSE_BIG_LOADING")
        helper.views.checkBox!!
            .setOnCheckedChangeListener { compoundButton: CompoundButton?, isChecked: Boolean ->
                AppParameters.instance.setBoolean(
                    activity, "CLOSE_BIG_LOADING",
                    isChecked
                )
            }
        helper.views.buttonView!!.setOnClickListener(ArHelpClickListener)
        val animator = ViewAnimator(helper.views.container!!, AnimationType.ALPHA_IN, null)
        animator.setMode(AnimationMode.INSTANT)
        animator.start()
    }

    /**
     * Shared stateless listener that shows the AR loading help only when the clicked view's
     * context is a BaseActivity, and does nothing otherwise.
     */
    object ArHelpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            (v?.context as? BaseActivity)?.showHelp("LOADING_WITH_AR_HELP")
        }
    }
}
