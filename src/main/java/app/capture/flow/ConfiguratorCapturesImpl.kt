package app.capture.flow

import kotlinx.coroutines.CancellationException
import app.chooser.controller.CaptureCameraUpdater
import app.chooser.controller.ReloadRunnable
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ControllerHolder
import app.exception.WrappedException
import app.crash.report.CrashReporter.ReportConfig
import app.crash.report.CrashReporter.ReportType
import app.services.ServiceLocator
import kotlinx.coroutines.flow.FlowCollector

/**
 * Holds capture helpers, wires them to a host and turns capture results into stored user captures.
 */
class ConfiguratorCapturesImpl :
    ControllerHolder(),
    CaptureController {

    /**
     * Capture buttons are enabled only when this is true and no capture is pending.
     */
    var pendingUpdate = false

    val captureHelper = CaptureHelper()
    val captureStore = CaptureActionHandler()
    val captureControllerImpl = WhitePageController()

    var captureState = CaptureController.CaptureState.NO_CURRENT_CAPTURE

    /**
     * While true, results and button refreshes are ignored.
     */
    var inactive = true

    override val captureController: CaptureView
        get() = captureControllerImpl

    override fun attach(controller: ConfiguratorHost) {
        this.controller = controller
        captureHelper.controller = controller
        captureStore.controller = controller
        captureControllerImpl.controller = controller
    }

    override fun detach() {
        captureHelper.dispose()
        captureStore.controller = null
        // The presenter is cleared rather than just detached from the host.
        captureControllerImpl.clear()
        controller = null
    }

    // Capture management

    suspend fun handleUserCaptures() {
        val captures = ServiceLocator.captureService().userCaptures()

        // Reports a displayed error and resets the captures panel.
        val onError: (Throwable) -> Unit = { cause ->
            ReportConfig(
                    ReportType.DISPLAYED,
                    WrappedException(
                        Model.instance().text(Strings.ERROR_CAPTURE_CREATION),
                        cause
                    )
                ).report()
            withHost(ResetCapturesAction)
        }

        try {
            captures.collect(object : FlowCollector<UserCapture> {
                override suspend fun emit(value: UserCapture) {
                    // Errors for one capture are caught here so collection goes on to later
                    // captures.
                    try {
                        onResult(value) { withHost(ReloadCapturesAction) }
                    } catch (cause: Throwable) {
                        onError(cause)
                    }
                }
            })
        } catch (cause: CancellationException) {
            // Leaving the AR mode cancels the collection: no capture failed.
            throw cause
        } catch (cause: Throwable) {
            // Reached when the flow itself fails; collection stops after the error is reported.
            zzds.N(cause)
            onError(cause)
        }
    }

    private fun onResult(capture: UserCapture, onDone: () -> Unit) {
        // Results that arrive while inactive are dropped without touching the state.
        if(inactive) return

        // An unexpected result is reported silently and not stored, but the panel still reloads
        // and the state is reset.
        if (captureState != CaptureController.CaptureState.WAITING_FOR_RESULT) {
            ReportConfig(
                    ReportType.SILENT,
                    IllegalStateException("onResult called when capture state = $captureState")
                ).report()

            onDone()
            captureState = CaptureController.CaptureState.NO_CURRENT_CAPTURE
        } else {
            AppController
                .captureManager()
                .addUserCapture(
                    AppController.getInterfaceStore().getProjectStoreState().currentState,
                    capture
                ) {
                    // The panel reloads only once the manager's callback runs, so after the
                    // capture is added.
                    onDone()
                }
            captureState = CaptureController.CaptureState.NO_CURRENT_CAPTURE
        }
        // Runs in both branches so buttons follow the reset state.
        refreshCaptureButtons()
    }

    fun refreshCaptureButtons() {
        if(inactive) return

        withHost { host ->
            val enabled = captureState == CaptureController.CaptureState.NO_CURRENT_CAPTURE && pendingUpdate

            host.listenerManager.visibilityListeners.forEach {
                it.setEnabled(enabled)
            }
        }
    }

    // For ConfiguratorHost.kt: the white page flow, and the capture state as the host reads it.
    val whitePage: WhitePageController get() = captureControllerImpl

    /** True while a capture is on its way, so another photo is not taken over it. */
    val needsRefresh: Boolean
        get() = captureState != CaptureController.CaptureState.NO_CURRENT_CAPTURE

    /** Whether AR tracks; the capture buttons are enabled only while it does. */
    var isTracking: Boolean
        get() = pendingUpdate
        set(value) {
            pendingUpdate = value
        }

    // For ConfiguratorHost.kt: the photo editors of the capture modes, and the verticality result.
    val eraser = app.chooser.controller.capture.PhotoEraser()
    val lineEditor = app.chooser.controller.capture.CaptureLineEditor()

    /**
     * The engine gave the result of the verticality edit (asked for by CaptureStopAction): the
     * capture takes its upright camera and is saved (CaptureCameraUpdater), then shown again in
     * the frozen view: the engine dropped the photo when it left that view, so the capture is
     * loaded again (its photo, with its new camera), as a capture added is.
     */
    fun onVerticalityResult(result: app.capture.ViewCapture) {
        withHost { host ->
            CaptureCameraUpdater(ReloadRunnable(host)).accept(result)
            host.projectState.currentState.setDirty(true)
            host.projectState.captureReloadRequested = true
            host.setMode(com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d.FREEZE)
            val copy = host.projectState.currentState.copy()
            copy.currentAction = app.project.state.ConfigurationSession.ConfigurationAction.UPDATE_CAPTURE
            host.modelState.loadState(copy)
        }
    }

    // For _CameraFragmentBase (through ConfiguratorActions.hasConfiguration()).
    override fun isAttached(): Boolean = controller != null
}
