package app.visualization.ar

import app.analytics2.AppController
import app.tracking.TrackingPhase

/**
 * Forwards each tracking phase to the chooser's summary.
 */
object ModelUpdateConsumer : p1.b.a.e.f<TrackingPhase> {
    override fun accept(phase: TrackingPhase) {
        AppController.getInterfaceStore().getChooser().showSummary(phase)
    }
}
