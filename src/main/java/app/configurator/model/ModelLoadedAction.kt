/*
 * Continues loading once part data has arrived. It checks the model's load state, moves it to
 * LOADING_PARTS_IN_3D and adds the parts to the 3D scene, either directly or by loading their
 * models and parametric models through CommandService. Every path, including the early return
 * after the state check, ends by reporting FINISH_CACHE_LOADING for each pending item of the load
 * listener and clearing them.
 */
package app.configurator.model

import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.RefreshAfterChange
import app.configuration.parts.ModelSelection
import unnamed.ThrowableForwarder
import app.configurator.model.ConfiguratorModel.ModelLoadState
import app.project.state.ProjectController.PartAction
import app.text.util.Pair2
import command.MaskSaver
import engine.commands.CommandService
import com.talrerel.quadenix.core.model.objects.server.BasePart
import java.io.FileNotFoundException

class ModelLoadedAction(
    val loadListener: ArLoadListener,
    val partsAndModels: Pair2<List<BasePart<*>>, ModelSelection>,
) : (ConfiguratorHost) -> Unit {

  override fun invoke(host: ConfiguratorHost) {
    val model = loadListener.model
    val instanceId = loadListener.listener.originalConfig.instanceId()
    val parts = partsAndModels.first
    val item = loadListener.listener.chooserItem
    val selection = partsAndModels.second
    val currentState: ModelLoadState = model.state
    // Only two states proceed. Any other one is treated as an unexpected call and passed as an
    // IllegalStateException to loadFurnitures before the pending items are finished.
    when (currentState.ordinal) {
      5 -> {}
      6 -> {}
      else ->
           {
            model.loadFurnitures(
                host,
                IllegalStateException(
                    "ConfiguratorModel.onPartModelLoaded() called when state = $currentState"),
                instanceId,
                parts,
                item)
            for (p in loadListener.items) {
              host.projectState
                  .handlePartAction(
                      PartAction.FINISH_CACHE_LOADING,
                      loadListener.listener.originalConfig,
                      p,
                      loadListener.listener.chooserItem,
                  )
            }
            loadListener.items.clear()
            return
          }
    }
    // Set before any loading starts, and kept even when MaskSaver is not ready and nothing is
    // added.
    model.state = ModelLoadState.LOADING_PARTS_IN_3D
    host.getPresenter().postAction(RefreshAfterChange(host.getPresenter()))
    run load@{
      if (MaskSaver.isReady()) {
        // When the selection has no items, the parts are added without loading any models.
        if (!selection.hasItems) {
          model.addLoadedPart(host, instanceId, parts, item)
        } else {
          for (part in parts) {
            // The configuration is looked up with the same instanceId on each pass, and every part
            // is announced with WILL_ADD_IN_3D before any loading starts.
            val configuration =
                host.projectState
                    .currentState
                    .project
                    .getConfiguration(instanceId, true)
            host.projectState
                .handlePartAction(
                    PartAction.WILL_ADD_IN_3D,
                    configuration,
                    part,
                    item,
                )
          }
          // Runs at most once, because only one load gets it as callback, and none does when the
          // selection has neither models nor parametrics.
          val action =
              ConfigureItemAction(
                  model,
                  host,
                  instanceId,
                  parts,
                  item,
              )
          if (selection.hasModels()) {
            try {
              // If describing the item throws, the error goes to loadFurnitures and both loads are
              // skipped, but pending items are still finished below.
              model.describeCurrentItem(host, selection.models)
            } catch (e: Exception) {
              model.loadFurnitures(
                  host,
                  e,
                  instanceId,
                  parts,
                  item,
              )
              return@load
            }
            val models = selection.models
            // The completion action follows the models only when no parametric models come after them.
            val modelsCallback = if (!selection.hasParametrics()) RunnableAction(action) else null
            // A FileNotFoundException thrown at once by loadModels is sent to this same handler,
            // so failures take one path.
            val modelsFailure =
                ThrowableForwarder(
                    0,
                    instanceId,
                    model,
                    host,
                    parts,
                    item,
                )
            try {
              CommandService.loadModels(models, false, modelsCallback, modelsFailure)
            } catch (e: FileNotFoundException) {
              modelsFailure.onError(e)
            }
          }
          if (selection.hasParametrics()) {
            val parametrics = selection.parametrics
            val parametricsCallback = RunnableAction(action)
            val parametricsFailure =
                ThrowableForwarder(
                    1,
                    instanceId,
                    model,
                    host,
                    parts,
                    item,
                )
            try {
              // Started regardless of the models load, even after its failure handler has run.
              CommandService.loadPartModels(
                  parametrics,
                  parametricsCallback,
                  parametricsFailure)
            } catch (e: FileNotFoundException) {
              parametricsFailure.onError(e)
            }
          }
        }
      }
    }
    // Reached after every branch of the load block, including return@load, so no item stays
    // pending.
    for (part in loadListener.items) {
      host.projectState
          .handlePartAction(
              PartAction.FINISH_CACHE_LOADING,
              loadListener.listener.originalConfig,
              part,
              loadListener.listener.chooserItem,
          )
    }
    loadListener.items.clear()
  }
}
