/*
 * A single shared consumer that writes each distance status into the interface store's project
 * state.
 */
package app.visualization.ar

import app.analytics2.AppController
import app.tracking.Tracking.DistanceStatus
import io.reactivex.rxjava3.functions.Consumer

/**
 * Keeps the AR session's distance state (whether the device has moved far enough to scan) in the
 * configurator's project data, and refreshes the configurator's screens when it changes.
 */
object DistanceStateConsumer : Consumer<DistanceStatus> {
    override fun accept(status: DistanceStatus) {
        val data = AppController.getInterfaceStore().getProjectStoreState()
        // Repeated statuses are ignored, so the screens refresh only when the status changes, not
        // each time update sets it again frame after frame.
        if (data.distanceStatus != status) {
            data.distanceStatus = status
            data.callbacks.onRefresh()
        }
    }
}
