/*
 * Maps a list of parts to a Single of those parts paired with their ModelSelection, as an RxJava
 * Function step. It logs the parts state, announces each new part to the project controller and
 * marks the model as loading part data. It then splits the parts into accessories and shades for
 * PartModelsCallable and hands the zipped result to PreparedDataMapper with a progress tracker.
 */
package app.configurator.model

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.configuration.parts.ModelSelection
import app.configuration.parts.PartAddingData
import app.configurator.load.PartDataLoader.ProgressTracker
import app.configurator.load.PreparedDataMapper
import app.configurator.model.ConfiguratorModel.ModelLoadState
import app.crash.report.CrashReporter
import app.crash.report.PartsStateLogger
import app.project.state.ProjectController.PartAction
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory
import com.talrerel.quadenix.core.model.objects.server.BasePart
import com.talrerel.quadenix.core.model.objects.server.Shade
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

internal class PartsLoadAction(
    val model: ConfiguratorModel,
    val host: ConfiguratorHost,
    val items: MutableSet<BasePart<*>>,
    val data: PartAddingData,
    val item: BasePart<*>?,
) : Function<List<BasePart<*>>, Single<Pair2<List<BasePart<*>>, ModelSelection>>> {

  override fun apply(parts: List<BasePart<*>>): Single<Pair2<List<BasePart<*>>, ModelSelection>> {
    val state = host.projectState.currentState
    // Logging runs before any state change, and any Throwable from it or from sending the logs is
    // ignored.
    val stateLogger = PartsStateLogger(parts, state)
    try {
      val logs = ArrayList<String>()
      stateLogger.invoke(logs)
      AppController.getAppImplementation().sendCrashLogs(logs)
    } catch (e: Throwable) {}
    for (p in parts) {
      // items persists across apply calls, so WILL_LOAD_FROM_CACHE is sent once per part, while
      // storeDisplayedPart runs for every part each time.
      if (!items.contains(p)) {
        host.projectState.handlePartAction(
            PartAction.WILL_LOAD_FROM_CACHE, data.originalConfig, p, data.chooserItem)
        items.add(p)
      }
      data.config.storeDisplayedPart(p)
    }
    // Without an item, the element itself is reported as ADDED once its parts have been announced.
    if (item == null) {
      host.projectState
          .handleElementAction(PartAction.ADDED, data.originalConfig, data.chooserItem)
    }
    model.state = ModelLoadState.LOADING_PART_DATA
    val progressTracker = ProgressTracker(ProgressTrackerListener(this))
    val accessories: MutableList<Accessory> = ArrayList()
    val shades: MutableList<Pair2<Shade, *>> = ArrayList()
    val config = data.config
    val copy: Configuration = config.copy()
    for (p in parts) {
      if (p is Accessory) {
        accessories.add(p)
      } else if (p is Shade) {
        shades.add(
            Pair2(
                p,
                config.instanceState(p.relationship().location().parentId)))
      } else {
        // Parts of any other type are reported silently and left out of both lists, and loading
        // goes on.
        CrashReporter.ReportConfig(
                CrashReporter.ReportType.SILENT,
                IllegalArgumentException("Unknow part type, cannot download models !")).report()
      }
    }
    // Nothing in the zip runs until the returned Single is subscribed, and subscribeOn then runs
    // PartModelsCallable on the computation scheduler.
    val preparedData =
        Single.zip(
                Single.just(parts),
                Single.fromCallable(PartModelsCallable(copy, accessories, shades)),
                PartsWithModelsZipper)
            .subscribeOn(Schedulers.computation())
    return preparedData.flatMap(PreparedDataMapper(progressTracker))
  }
}
