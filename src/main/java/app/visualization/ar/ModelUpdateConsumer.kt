/*
 * Forwards each tracking phase it receives to the interface store's chooser, which shows its
 * summary.
 */
package app.visualization.ar

import app.analytics2.AppController
import app.tracking.Tracking.TrackingPhase
import io.reactivex.rxjava3.functions.Consumer

object ModelUpdateConsumer : Consumer<TrackingPhase> {
    override fun accept(phase: TrackingPhase) {
        AppController.getInterfaceStore().getChooser().showSummary(phase)
    }
}
