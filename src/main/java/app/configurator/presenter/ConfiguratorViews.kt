/*
 * Groups the configurator's screens for applying a ConfigurationSession. ConfigurationViews walks
 * the listener sets of ConfiguratorSelections and tells each one what the session holds.
 * ConfiguratorViews builds its single ConfigurationViews at construction and shares its selections
 * object with it.
 */
package app.configurator.presenter

import app.configurator.model.ConfiguratorSelections
import app.listeners.ConfigurationListener
import app.project.state.ConfigurationSession

/**
 * The configurator's screens, as the host's listener sets hold them, grouped by what they show.
 */
class ConfiguratorViews(selections: ConfiguratorSelections) {

    /** The screens that show the configurations: the empty state, the banner, the details. */
    val configurationViews = ConfigurationViews(selections)

    /**
     * Shows a state being applied on the screens that show its configurations.
     */
    class ConfigurationViews(private val selections: ConfiguratorSelections) {

        /**
         * Shows [session] on the screens: the empty state when it holds no configuration, its
         * single selected configuration, or a disabled banner when none is singly selected (a
         * recap needs one, as [BannerRecapRefresh] builds it); [animate] moves the banner with an
         * animation. Each screen then refreshes.
         */
        fun applyState(session: ConfigurationSession, animate: Boolean) {
            // isEmpty is read once, so every furniture item listener gets the same show or hide
            // call.
            val isEmpty = session.isEmpty
            for (listener in selections.furnitureItems) {
                if (isEmpty) listener.showEmpty() else listener.hideEmpty()
            }
            // Read once before the loop; null when the session has no single selected
            // configuration.
            val selected = session.singleSelectedConfiguration
            for (listener in selections.configurationListeners) {
                // With a single selection the listener gets that configuration and no banner call.
                // The animate flag is used only in the disabled-banner branch.
                if (selected != null) {
                    listener.onSelectConfiguration(selected)
                } else {
                    listener.updateBanner(ConfigurationListener.BannerState.DISABLED, animate, null)
                }
                // Every configuration listener refreshes after either branch; this is its last
                // call here.
                listener.onRefreshView()
            }
        }
    }
}
