/*
 * Subscribes to distance state updates, sending values to DistanceStateConsumer and errors to
 * SilentErrorConsumer; the caller owns the returned Disposable.
 */
package app.visualization.ar

import app.tracking.Tracking as ArStatesInterface
import app.ar.scene.TrackingStateStore as DefaultArStates
import app.utils.RxUtils
import io.reactivex.rxjava3.disposables.Disposable

class DistanceStateObservable(
    val arStates : ArStatesInterface,
    val callback : ArSession,
) : () -> Disposable {

    override fun invoke(): Disposable {
        // Throws ClassCastException unless the tracking object is a TrackingStateStore.
        return RxUtils.toRxObservable((arStates as DefaultArStates).distanceState())
            .subscribe(
                DistanceStateConsumer,
                SilentErrorConsumer(this)
            )
    }
}
