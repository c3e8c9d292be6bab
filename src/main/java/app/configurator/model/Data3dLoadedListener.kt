/*
 * Handles downloaded 3D data for a configuration. It checks that the model is in LOADING_DATA and
 * stores the received selection on the host's project state. It then either waits for the 3D mode
 * or, when that mode is already loaded, starts the screenshot. A call in any other state is passed
 * to handleFailure with a model error instead.
 */
package app.configurator.model

import app.configuration.parts.ModelSelection
import app.configurator.model.ConfiguratorModel.Model3dState
import app.configurator.model.ConfiguratorModel.ModelLoadState
import com.talrerel.quadenix.core.model.enums.application.Strings
import io.reactivex.rxjava3.functions.Consumer

class Data3dLoadedListener(private val owner: ConfigurationDownloadAction) :
    Consumer<ModelSelection> {
    override fun accept(modelSelection: ModelSelection) {
        val configuratorModel: ConfiguratorModel = owner.parent.outer
        val model = owner.model
        if (configuratorModel.state != ModelLoadState.LOADING_DATA) {
            configuratorModel.handleFailure(
                model, IllegalStateException(
                    "ConfiguratorModel.on3dDataLoaded() " +
                            "called when state = ${configuratorModel.state}"
                ), Strings.ERROR_ON_MODEL)
        } else {
            when (configuratorModel.loadState) {
                // The 3D mode is still loading, so the selection is only cached; Load3dAction's
                // completion handler later picks up WAITING_FOR_3D.
                Model3dState.NOT_LOADED -> {
                    configuratorModel.state = ModelLoadState.WAITING_FOR_3D
                    // 3D data has been downloaded. Cache new value.
                    model.projectState
                        .modelSelection
                        .setItems(
                            modelSelection.selectedModels,
                            modelSelection.selectedIds,
                            modelSelection.selectionData
                        )
                }
                Model3dState.LOADED -> {
                    configuratorModel.state = ModelLoadState.LOADING_IN_3D
                    model.projectState.modelSelection.setItems(
                        modelSelection.selectedModels,
                        modelSelection.selectedIds,
                        modelSelection.selectionData
                    )
                    // The copy is taken before resetState so the screenshot receives the pending
                    // session, not the state after the reset.
                    val session = model.projectState.newState.copy()
                    model.projectState.resetState()
                    configuratorModel.takeScreenshot(
                        model,
                        session
                    )
                }
                else -> Unit
            }
        }
    }
}
