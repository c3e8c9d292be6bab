/*
 * Couples an ARCore session with an ArTracker and the viewer engine. start subscribes the
 * configurator's stores to the tracker's distance, orientation and tracking subjects. update is
 * called each frame to pull ARCore's state into the tracker and the engine. stop disposes those
 * subscriptions and resets the tracker. The tracker's running flag keeps start from subscribing
 * twice. update writes the light and plane data under the tracker's locks, which it shares with
 * their readers.
 */
package app.visualization.ar

import app.analytics2.AppController
import app.ar.scene.ArTracker
import app.ar.scene.PlaneModel
import app.crash.report.CrashReporter
import app.geom.matrix.Event
import app.quadenix.room.layout.ViewerEngine
import app.tracking.ChangeKind
import app.suite.shared.core.base.config.Configurator as AppConfigurator
import app.tracking.Tracking.DistanceStatus
import app.tracking.Tracking.TrackingPhase
import app.utils.RxUtils
import com.google.ar.core.Plane
import com.google.ar.core.Session
import com.badlogic.gdx.math.Vector3
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The configurator's AR session: ARCore's [session] read frame by frame ([update]) into the
 * tracker's states, which the configurator hears while the session runs (the tracking phase, that
 * drives its AR state, and the distance state); stream errors go to [errorReporter].
 */
class ArSession(
    val session: Session,
    val errorReporter: AppConfigurator?,
) {
    /**
     * The tracker reads ARCore through the same session that this class updates.
     */
    val tracker: ArTracker = ArTracker().also { it.session = session }

    /**
     * Every Disposable made in start, kept so that stop can end them all together.
     */
    private val subscriptions = ArrayList<Disposable>()

    val isRunning: Boolean
        get() = tracker.running

    /** The configurator hears the tracker's states from now on. */
    fun start() {
        // A second start while running would add duplicate subscriptions, so it returns early.
        if (tracker.running) return
        tracker.running = true
        // Each of these observables returns its own Disposable, which is kept here until stop.
        subscriptions.add(DistanceStateObservable(tracker.uiState, this).invoke())
        subscriptions.add(OrientationObservable(tracker.uiState, this).invoke())
        // The current phase comes first (the subject replays it), then each change.
        subscriptions.add(
            RxUtils.toRxObservable(tracker.uiState.trackingSubject).subscribe(
                { phase -> AppController.getInterfaceStore().onTrackingChanged(phase) },
                { error -> errorReporter?.report(CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, error)) },
            )
        )
    }

    /**
     * Reads ARCore's latest frame: the planes it tracks are the tracker's and the [engine]'s floors,
     * the first upward one under the scene's furniture; with one the session tracks and the device
     * has moved far enough, with none it still searches. The engine follows the tracking phase.
     */
    fun update(engine: ViewerEngine) {
        // Advances ARCore to its newest frame; the rest of update reads from that frame or from
        // the session.
        val frame = session.update()
        // The light estimate is replaced under lightLock, so whoever reads it under the same lock
        // never sees it half written.
        synchronized(tracker.lightLock) {
            tracker.lightEstimate = frame.lightEstimate
        }
        // All the planes ARCore knows, old and new; the loop below handles only those not yet in
        // tracker.planes.
        val planes = session.getAllTrackables(Plane::class.java)
        synchronized(tracker.sessionLock) {
            // tracker.planes is a map keyed by plane, and in checks its keys, so each ARCore plane
            // is handled once, in the first frame where it appears.
            for (plane in planes.filter { it !in tracker.planes }) {
                val model = PlaneModel(plane, Event(), plane.type == Plane.Type.HORIZONTAL_UPWARD_FACING)
                // The check runs before this plane is stored, so only the first upward plane ever
                // found moves the scene's objects onto it. For example, if a wall A and then a
                // floor B arrive in one frame, A is stored first, B still finds no upward plane,
                // and the scene moves to B; a later floor C finds B and does not move the scene.
                if (model.isHorizontal && tracker.planes.keys.none { it.type == Plane.Type.HORIZONTAL_UPWARD_FACING }) {
                    engine.sceneContext.translateObjects(Vector3(model.position.x, model.position.y, model.position.z))
                }
                engine.flooringListener.update(model, ChangeKind.CREATED)
                // Stored after the check above, so a plane never counts against itself.
                tracker.planes[plane] = plane
            }
        }
        // The floors' changes are applied on the game loop, this frame.
        engine.flooringListener.flush()
        // Cleared once any frame has been read.
        tracker.firstFrame = false
        // Any known plane counts, even one from an earlier frame. With at least one plane the
        // distance is enough and the phase is TRACKING; with none, the distance is
        // DISTANCE_NOT_ENOUGH and the phase is SEARCHING.
        val found = planes.isNotEmpty()
        tracker.uiState.setDistance(if (found) DistanceStatus.DISTANCE_ENOUGH else DistanceStatus.DISTANCE_NOT_ENOUGH)
        tracker.setTrackingState(if (found) TrackingPhase.TRACKING else TrackingPhase.SEARCHING)
        // The engine receives the phase as its ordinal in a Short, so the order of TrackingPhase's
        // constants matters to it.
        engine.contextualVisibility.setTrackingState(tracker.trackingState.ordinal.toShort())
    }

    /** The configurator stops hearing the session; its planes are forgotten. */
    fun stop() {
        // Subscriptions end before the tracker is reset, and clearing the list lets a later start
        // fill it afresh.
        for (subscription in subscriptions) subscription.dispose()
        subscriptions.clear()
        tracker.reset()
        // running goes false last, so start can subscribe again after stop.
        tracker.running = false
    }

}
