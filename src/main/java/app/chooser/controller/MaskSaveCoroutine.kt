/*
 * Loads the cart service's summary flow and saves each emitted DrawingResults as a mask for the
 * project's current base capture, then invalidates the projects refresh target. When MaskSaver is
 * ready and the capture's 3D mode differs from the project's, the mask image is also applied
 * through MaskSaver. MaskErrorHandler reports emission failures as a displayed mask-creation
 * error. MaskDoneAction refreshes the project after every emission, whether it failed or not.
 */
package app.chooser.controller

import app.analytics2.refresh.RefreshTarget
import app.crash.report.CrashReporter
import app.exception.CauseException
import app.services.ServiceLocator
import app.suite.shared.core.base.config.Configurator as ErrorReporter
import command.MaskSaver
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.text.util.model.DrawingResults
import app.data.db.DataLayer

class MaskSaveCoroutine(
    val host: ConfiguratorHost,
    val n: ErrorReporter
) {
    suspend fun run(scope: CoroutineScope) {
        var err: ((Throwable) -> Unit)? = null
        val flow: Flow<Any?> = ServiceLocator.getCartService().loadSummary()
        try {
            err = MaskErrorHandler(this)
            flow.collect(MaskCollector(MaskDoneAction(this), err, this))
        } catch (e: CancellationException) {
            // Leaving the mask editor cancels the wait: no mask to report.
            throw e
        } catch (t: Throwable) {
            zzds.N(t)
            err?.invoke(t)
        }
    }
}

class MaskErrorHandler(private val owner: MaskSaveCoroutine) : Function1<Throwable, Unit> {
    override fun invoke(t: Throwable) {
        val reporter = owner.n
        // Wraps the failure in a CauseException carrying the localized ERROR_MASK_CREATION text
        // and reports it with the DISPLAYED type, unlike the silent reports used elsewhere in the
        // save path.
        val message: String = Model.instance().text(Strings.ERROR_MASK_CREATION)
        val cause = CauseException(message, t)
        reporter.report(
            CrashReporter.ReportConfig(CrashReporter.ReportType.DISPLAYED, cause)
        )
    }
}

class MaskDoneAction(private val owner: MaskSaveCoroutine) : Function0<Unit> {
    override fun invoke() {
        // Runs from the collector's finally block, so the refresh callback fires even when saving
        // failed.
        owner.host.projectState.callbacks.onRefresh()
    }
}

class MaskCollector(
    private val onComplete: (() -> Unit)?,
    private val onError: ((Throwable) -> Unit)?,
    private val owner: MaskSaveCoroutine
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // A failure goes to the error callback; the completion callback always runs.
        try {
            try {
                // A value of another type throws ClassCastException, which reaches onError and is
                // shown as a mask-creation error.
                val drawingResults = value as DrawingResults
                val capture: BaseCapture? =
                    owner.host.state.currentState.project.environment().currentBaseCapture()
                if (capture != null) {
                    // A null DataLayer instance makes the !! throw, which is handled by onError
                    // like any other save failure.
                    DataLayer.instance!!.masks().saveMask(capture, drawingResults)
                    owner.n.invalidate(RefreshTarget.PROJECTS)
                    if (MaskSaver.isReady()) {
                        val mode3d: Mode3d = capture.associated3dMode()
                        // The mask is applied only when the capture's 3D mode differs from the
                        // project's current one; with equal modes, saving and invalidating are the
                        // only effects.
                        if (owner.host.projectState.mode3d != mode3d) {
                            // MaskSaver failures arrive through this callback and are reported
                            // silently, not through onError.
                            val listener = MaskSaver.ErrorCallback { throwable ->
                                owner.n.report(
                                    CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, throwable)
                                )
                            }
                            // The mask image is only loaded when the results carry a mask.
                            val pixmap: Pixmap? = if (!drawingResults.maskAsString.isNullOrEmpty()) {
                                // If reading the file throws, applyMask is skipped and the failure
                                // goes to onError.
                                Pixmap(FileHandle(drawingResults.maskPath))
                            } else {
                                null
                            }
                            MaskSaver.applyMask(null, listener, pixmap)
                        }
                    }
                } else {
                    // Without a current base capture nothing is saved or invalidated; a silent
                    // IllegalStateException naming the environment type is reported, and the
                    // completion callback still runs.
                    val error = IllegalStateException(
                        "Cannot save the mask for this environment type : "
                                + owner.host.state.currentState.project.environment().type().name
                    )
                    owner.n.report(CrashReporter(CrashReporter.ReportType.SILENT, error, null).config)
                }
            } catch (e: Throwable) {
                onError?.invoke(e)
            }
        } finally {
            onComplete?.invoke()
        }
    }
}
