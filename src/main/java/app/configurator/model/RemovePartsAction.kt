/*
 * Runs the 3D removal step for a list of parts. It reports FINISH_CACHE_UNLOADING for the removed
 * part, records the parts in the callback's items set and marks the model as loading part data.
 * Each part of the matching type is removed through MaskSaver with success and error callbacks,
 * and the other parts are reported silently unless keepChildren is set.
 */
package app.configurator.model

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.configurator.presenter.RefreshAfterChange
import app.configuration.parts.PartRemovingData
import app.configurator.model.ConfiguratorModel.ModelLoadState
import app.crash.report.CrashReporter
import app.crash.report.ExtraLogsAppender
import app.project.state.ProjectController
import app.project.state.ProjectController.PartAction
import command.MaskSaver
import com.talrerel.quadenix.core.model.enums.enums_3d.ModelType
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.server.BasePart
import render.pbr.shaders.CursorUtils

class RemovePartsAction(
    val callback: RemovePartsCallback,
    val parts: List<BasePart<*>>
) : (ConfiguratorHost) -> Unit {

  override fun invoke(host: ConfiguratorHost) {
    val projectController: ProjectController = host.projectState
    val removing: PartRemovingData = callback.removing
    // removing.part must be non-null here, since the !! throws otherwise.
    projectController.handlePartAction(
        PartAction.FINISH_CACHE_UNLOADING,
        removing.originalConfig,
        removing.part!!,
        removing.chooserItem,
    )
    val items: MutableSet<BasePart<*>> = callback.items
    // Adds to the set owned by the callback, so the change is visible to anything else holding
    // that set.
    items.addAll(parts)
    val model: ConfiguratorModel = callback.model
    model.state = ModelLoadState.LOADING_PART_DATA
    for (part in parts) {
      val type: ModelType? = part.partType()
      // noRemove ends up true exactly when the part's type has ordinal 1 and MaskSaver is ready,
      // that is, when a 3D removal was started.
      var noRemove = type != null && type.ordinal == 1
      if (noRemove) {
        val location: PartInstance.PartLocation = part.relationship().location()
        if (MaskSaver.isReady()) {
          projectController.handlePartAction(
              PartAction.WILL_REMOVE_FROM_3D,
              removing.originalConfig,
              part,
              removing.chooserItem)
          // A refresh is posted for each part, before removeModel is called.
          host.getPresenter().postAction(RefreshAfterChange(host.getPresenter()))
          MaskSaver.removeModel(
              location.firstTargetAsAnchor().targetFor3D(),
              removing.originalConfig.instanceId(),
              location.parentId,
              false,
              PartRemovedCallback(this, host, part),
              PartRemovalErrorCallback(this, host, part))
        } else {
          // Without MaskSaver the part falls through to the report below.
          noRemove = false
        }
      }
      // Parts that could not be removed from the 3D view are reported.
      if (!noRemove && !removing.keepChildren) {
        val report =
            CrashReporter.ReportConfig(
                CrashReporter.ReportType.SILENT,
                IllegalArgumentException("ConfiguratorModel.removeParts() called with invalid part"))
        // Crash logs for this single part are built and sent first, and failures there are ignored
        // so the report still goes out.
        val logsAppender: (ArrayList<String>) -> Unit =
            ExtraLogsAppender(CrashReporter.FurniturePartsLogger(CursorUtils.listOf(part)))
        try {
          val logs = ArrayList<String>()
          logsAppender.invoke(logs)
          AppController.getAppImplementation().sendCrashLogs(logs)
        } catch (e: Throwable) {}
        report.report()
      }
    }
  }
}
