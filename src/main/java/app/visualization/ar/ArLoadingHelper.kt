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

    // For MainScreenFragment.kt and the waiting dialogs (WaitingDialogShower, WaitingDialogDismisser).
    /** The loading views, under the name the waiting dialogs read them by. */
    val overlayLayout: ArLoadingViews
        get() = views

    /** Whether the loading view has a container to show in ([loaded]). */
    val attached: Boolean
        get() = loaded

    /** Shows the loading view in [container] from now on. */
    fun attach(container: ViewGroup) {
        views.container = container
        loaded = true
    }

    /** Forgets the container and its views, until the next [attach]. */
    fun reset() {
        loaded = false
        views.container = null
        views.waitingView = null
        views.buttonView = null
        views.checkBox = null
    }
}
