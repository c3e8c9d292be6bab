/*
 * Switches the 3D render mode on a host: it posts a completion handler to the model, marks 3D as
 * not loaded and asks the host's loader to load the mode. When the handler runs, it marks 3D as
 * loaded and moves the model state on. A state waiting for 3D starts a screenshot, and a displayed
 * or 3D-loading state gets a finished notice.
 */
package app.configurator.model

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.configurator.model.ConfiguratorModel.Model3dState
import app.configurator.model.ConfiguratorModel.ModelLoadState
import app.crash.report.CrashReporter
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * Load render mode for given host. Reloads the 3D if needed.
 */
class Load3dAction(private val model: ConfiguratorModel, private val mode: Mode3d) :
    (ConfiguratorHost) -> Unit {
    override fun invoke(configurator: ConfiguratorHost) {
        // The completion handler is posted on every switch: a state waiting for this mode goes on
        // once it is loaded.
        run {
            model.post { host ->
                when (model.loadState) {
                    // Any 3D state other than NOT_LOADED is only reported silently; the handler
                    // still goes on to the model state.
                    Model3dState.NOT_LOADED ->
                        model.loadState = Model3dState.LOADED
                    else ->
                        CrashReporter.ReportConfig(
                            CrashReporter.ReportType.SILENT, IllegalStateException(
                                    "ConfiguratorModel.onFinishLoading3DMode() called" +
                                            " when 3D state = ${model.loadState}"
                                )
                            ).report()
                }
                var notifyFinished = false
                when (model.state) {
                    ModelLoadState.LOADING_IN_3D, ModelLoadState.DISPLAYED -> notifyFinished = true
                    // Data is still downloading: Data3dLoadedListener will see LOADED and start
                    // the screenshot itself.
                    ModelLoadState.LOADING_DATA -> Unit
                    ModelLoadState.WAITING_FOR_3D -> {
                        model.state = ModelLoadState.LOADING_IN_3D
                        // The snapshot is taken before the reset, so the screenshot gets the
                        // pending changes.
                        val session = host.projectState.newState.copy()
                        host.projectState.resetState()
                        model.takeScreenshot(host, session)
                    }
                    else -> {
                        CrashReporter.ReportConfig(
                            CrashReporter.ReportType.SILENT, IllegalStateException(
                                    "ConfiguratorModel.onFinishLoading3DMode() " +
                                            "called when model state = ${model.state}"
                                )
                            ).report()
                        notifyFinished = true
                    }
                }
                if (notifyFinished) {
                    model.post(LoadingFinishedAction(model))
                }
                host.loader.on3dModeLoaded()
            }
        }
        model.loadState = Model3dState.NOT_LOADED
        configurator.loader.load3d(mode, null)
    }
}
