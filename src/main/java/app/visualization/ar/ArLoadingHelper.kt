package app.visualization.ar

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import com.talrerel.quadenix.android.optimumvariance.R

/**
 * Small helper class which aims at handling the loading view of the AR fragment.
 *
 */
class ArLoadingHelper {
    val views: ArLoadingViews = ArLoadingViews()

    /**
     * ArLoadingBinder.run does nothing while this is false.
     */
    var loaded = false

    /**
     * Every reference stays null until bindViews runs with a container set.
     */
    class ArLoadingViews {
        /** The container the loading view is inflated into.  */
        var container: ViewGroup? = null

        /**
         * The waiting view, bound in [bindViews].
         */
        var waitingView: View? = null

        /**
         * The button view, bound in [bindViews].
         */
        var buttonView: View? = null

        /**
         * The checkbox bound to the CLOSE_BIG_LOADING parameter.
         */
        var checkBox: CheckBox? = null

        /**
         * Binds the views from [container], if it is set.
         */
        fun bindViews() {
            // Without a container, nothing is rebound and the earlier references are kept.
            // findViewById gives null for an id it can't find.
            container?.let {
                checkBox = it.findViewById(R.id.fragment_visualization_help_ar_loading_checkbox)
                buttonView = it.findViewById(R.id.fragment_visualization_help_ar_loading_button)
                waitingView =
                    it.findViewById(R.id.fragment_visualization_help_ar_loading_waiting)
            }
        }
    }
}
