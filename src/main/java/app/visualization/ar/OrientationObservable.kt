/*
 * When invoked, subscribes to the tracker's orientation subject through RxUtils and copies each
 * new status into the interface store's project state, refreshing the screens when it changes.
 * ArSession.start calls it and keeps the returned Disposable until stop.
 */
package app.visualization.ar

import app.analytics2.AppController
import app.ar.scene.TrackingStateStore
import app.tracking.Tracking.OrientationStatus
import app.utils.RxUtils
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscribes the configurator's project data to the orientation state of the AR session's
 * [arStates] (whether the device is held suitably to scan), as [DistanceStateObservable] does for
 * the distance; stream errors are reported silently through [callback].
 */
class OrientationObservable(
    val arStates: TrackingStateStore,
    val callback: ArSession,
) : () -> Disposable {

    /** The caller owns the returned Disposable and disposes it to stop the subscription. */
    override fun invoke(): Disposable {
        return RxUtils.toRxObservable(arStates.orientationSubject)
            .subscribe(
                { status: OrientationStatus ->
                    val data = AppController.getInterfaceStore().getProjectStoreState()
                    // A status equal to the stored one changes nothing and triggers no refresh, so
                    // repeated emissions from the subject cause no redraw.
                    if (data.orientationState != status) {
                        data.orientationState = status
                        data.callbacks.onRefresh()
                    }
                },
                SilentErrorHandler(this)
            )
    }
}
