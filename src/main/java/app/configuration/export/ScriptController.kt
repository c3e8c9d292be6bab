/*
 * Runs automation scripts (exports, reports, screenshots) when the build is a screenshot
 * generator. resetAndStart stores the script and scope, and runScript then picks a task for the
 * Script, checks the matching UI permission, sets the reference mode and submits the task to
 * executor. loadFurnitures builds the Flowable of configurations that tasks consume: from driver
 * batches, from all furnitures or from the current selection, optionally keeping only items whose
 * screenshot files are missing. Queue-based scripts step through pendingConfigurations with
 * loadNextConfiguration and takeScreenshot until the queue empties. finishScript then writes the
 * error report, closes the report stream and clears the shared state (errors, generatedFiles,
 * configuration, theme).
 */
package app.configuration.export

import app.project.state.ConfigurationSession.ConfigurationAction
import app.chooser.controller.ConfiguratorHost
import app.chooser.controller.ControllerHolder
import app.chooser.controller.PartChooser.ChooserConfiguration
import app.chooser.controller.PartChooser.ChooserSelection
import app.chooser.controller.PartChooser.ChooserTab
import app.configurator.model.DialogManager
import app.analytics2.AppController as Core
import app.crash.report.CrashReporter
import app.data.db.DataLayer
import app.configuration.accessory.ConfigurationLoader as ConfigurationRepository
import engine.commands.CommandService
import app.editor.actions.SetFovFactorCommand
import app.ui.selection.PoiClickHandler.AddMode
import app.configurator.load.ConfiguratorLoader as ConfigurationLoader
import app.configurator.load.PredefinedProjectCallable as PredefinedProjectLoader
import app.services.ScreenshotGenerator
import app.lib.core.shared.logic.tasks.Subscriptions as TaskExecutor
import app.text.util.Pair2 as Tuple
import com.badlogic.gdx.math.Vector3
import com.google.common.base.Throwables
import com.talrerel.quadenix.core.model.application.FileStream
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.application.ExternalDirectoryType
import com.talrerel.quadenix.core.model.enums.catalog.MeasurementSystem
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode
import com.talrerel.quadenix.core.model.interfaces.Modifiable
import com.talrerel.quadenix.core.model.interfaces.parts.PartInstance
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.quadenix.core.model.objects.server.CategoryChild
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.PredefinedProject
import com.talrerel.quadenix.core.model.objects.server.Theme
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.math.BigDecimal
import kotlin.math.abs
import kotlin.math.max

/** Runs the automation scripts: screenshots, reports and exports. */
class ScriptController : ControllerHolder() {
  /** Driver providing the products and batches of the script, if any. */
  var dataLoader: MarkerActions? = null

  /**
   * Script being run, or null when idle; within this class only setCurrentScript writes it, and
   * isScreenshotMode, loadNextConfiguration and recordError do nothing useful while it is null.
   */
  var script: Script? = null
  /**
   * Kept so finishScript can call runScript again for the next driver batch; finishScript throws
   * NullPointerException if it is missing at that point.
   */
  var scriptScope: ScriptScope? = null
  /**
   * Report stream shared by report-writing steps; getReportStream creates it lazily and
   * finishScript closes it and sets it back to null.
   */
  var report: FileStream? = null

  /**
   * Every task runScript submits and every configuration load from loadNextConfiguration go
   * through this executor; Recorder.stop clears it.
   */
  val executor = TaskExecutor()
  /**
   * Item currently loaded or being processed; loadNextConfiguration compares against it to avoid
   * reloading, and takeScreenshot and screenshotFile require it to be non-null.
   */
  var configuration: Configuration? = null
  /**
   * Theme being shot in theme scopes; loadNextConfiguration resets it to null for other scopes so
   * describeCurrentItem does not report a stale theme.
   */
  var theme: Theme? = null

  /**
   * Queue of configurations still to handle, with the head at index 0; its size drives the
   * remaining label, and finishScript runs once it is empty.
   */
  var pendingConfigurations: MutableList<Configuration> = mutableListOf()
  /**
   * Non-fatal errors from recordError, each a message prefix and its throwable; kept across driver
   * batches and written out by finishScript.
   */
  val errors = mutableListOf<Tuple<String, Throwable>>()
  /**
   * Absolute screenshot paths already claimed by the loadOnlyFailing filter during this script, so
   * two configurations that map to the same file are only queued once; setCurrentScript clears it.
   */
  val generatedFiles = mutableSetOf<String>()

  /** Apply the options of the current driver batch to a load request. */
  private fun applyOptions(
      c: ConfigurationRepository.LoadRequest,
      excludeAccessories: List<String>?,
      loaded: Boolean,
      includeAccessories: List<String>?,
      includeShades: List<String>?,
      excludeShades: List<String>?
  ) {
    // Outside the driver, loaded stays true, so the request uses the default config.
    c.useDefaultConfig = loaded
    // The lists are added to whatever the request already holds; a null list leaves the request
    // unchanged.
    if (excludeAccessories != null) c.excludeReferences.addAll(excludeAccessories)
    if (includeAccessories != null) c.includeReferences.addAll(includeAccessories)
    if (includeShades != null) c.includeShadeReferences.addAll(includeShades)
    if (excludeShades != null) c.excludeShadeReferences.addAll(excludeShades)
  }

  /**
   * Clears the queue, errors and current item before storing the new script so nothing from a
   * previous run reaches this run's report or queue; scriptScope is stored before runScript, which
   * finishScript depends on later for batch restarts.
   */
  fun resetAndStart(
      configurator: ConfiguratorHost,
      config: Script,
      scriptScope: ScriptScope
  ) {
    errors.clear()
    pendingConfigurations.clear()
    configuration = null
    theme = null
    setCurrentScript(configurator, config)
    this.scriptScope = scriptScope

    // script is non-null here because setCurrentScript has just stored config; screenshot
    // preparation is handed to scheduleNext instead of running inline.
    if (script!!.screenshot != null) scheduleNext { it.getScreenshotState().prepareScreenshots() }
    runScript(configurator, scriptScope)
  }

  /** Return the correct [Flowable] based on the current [ScriptScope]. */
  fun loadFurnitures(
      configurator: ConfiguratorHost,
      scriptScope: ScriptScope,
      loadOnlyFailing: Boolean = false
  ): Flowable<Configuration> {
    // Local copy because the current-selection branch below turns the filter off.
    var loadOnlyFailing = loadOnlyFailing

    // Used only when the scope is neither driver-based nor all-products, or for the
    // current-selection fallback.
    val configuration = configurator.projectState.currentState.singleSelectedConfiguration

    // Defaults for non-driver scopes: no include or exclude lists, and loaded true.
    var excludeAccessories: List<String>? = null
    var includeAccessories: List<String>? = null
    var loaded = true
    var includeShades: List<String>? = null
    var excludeShades: List<String>? = null
    val furnitureFlow: Flowable<Furniture>
    val plusLevel2Accessories: Boolean
    val plusShades: Boolean
    if (scriptScope.usesDriver) {
      val loader = dataLoader!!
      // Errors raised while a batch emits products are recorded without an item description, and
      // they neither skip nor advance the queue (both flags false).
      val onError: (Throwable) -> Unit = { nonFatalError ->
        recordError(nonFatalError, false, false)
      }
      // Precondition: callers must check hasNext first; otherwise this throws
      // IllegalStateException.
      check(loader.hasNext()) {
        "Make sure to check hasNextProducts before trying to load products"
      }
      // Skip the empty batches
      while (!loader.config.hasNextBatch() && loader.batches.isNotEmpty()) {
        loader.loadNextBatch()
      }
      // If no batch has anything left after the loop, the driver contributes an empty flow.
      furnitureFlow =
          if (loader.config.hasNextBatch()) {
            val batch = loader.config
            // A batch that was already started and now has an empty product list is treated as
            // already consumed, so loading it again throws.
            if (batch.started && batch.products.isEmpty()) {
              throw IllegalStateException(
                  "Make sure to check hasNextBatch before trying to load a batch")
            }
            batch.started = true
            // An empty product list means the batch filters all furnitures through accepts on
            // their internal reference; otherwise the batch pushes its own products, buffered and
            // emitted on the computation scheduler.
            if (batch.products.isEmpty()) {
              DataLayer.furnitures().observeAll().filter { batch.accepts(it.internalReference()) }
            } else {
              Flowable.create<Furniture>(
                      { emitter -> batch.emitProducts(emitter, onError) },
                      BackpressureStrategy.BUFFER)
                  .subscribeOn(Schedulers.computation())
            }
          } else {
            Flowable.empty()
          }
      // Options are read after the loop, so they come from whichever batch is current now, which
      // may be the one just loaded.
      val batch = dataLoader!!.config
      plusLevel2Accessories = batch.plusLevel2Accessories
      excludeAccessories = batch.excludeAccessories
      loaded = batch.loaded
      includeAccessories = batch.includeAccessories
      plusShades = batch.plusShades
      includeShades = batch.includeShades
      excludeShades = batch.excludeShades
    } else {
      // Non-driver source: all furnitures, else the selected configuration's furniture, else
      // nothing.
      furnitureFlow =
          if (scriptScope.allProducts) DataLayer.furnitures().observeAll()
          else if (configuration != null) Flowable.just(configuration.furniture())
          else Flowable.empty()

      // Possibility scopes request both level-2 accessories and shades; other non-driver scopes
      // request neither.
      plusLevel2Accessories = scriptScope.forPossibilities

      plusShades = scriptScope.forPossibilities
    }

    // Only the first matching flag takes effect, in the order accessories, possibilities, themes,
    // then driver or all-products, then the current selection.
    var configurationFlow: Flowable<Configuration> =
        if (scriptScope.forAccessories) {
          // Each furniture becomes an accessory load request carrying the shade flag and the batch
          // options.
          furnitureFlow.flatMap { furniture ->
            DataLayer.configurationLoader().LoadRequest().loadAccessories { request ->
              request.configurationId = furniture.id()
              request.plusShades = plusShades
              applyOptions(
                  request, excludeAccessories, loaded, includeAccessories, includeShades, excludeShades)
            }
          }
        } else if (scriptScope.forPossibilities) {
          // Each furniture is expanded into its possible configurations, with level-2 accessories
          // and shades as decided above.
          furnitureFlow.flatMap { furniture ->
            DataLayer.configurationLoader().LoadRequest().load { request ->
              request.configurationId = furniture.id()
              request.plusLevel2Accessories = plusLevel2Accessories
              request.plusShades = plusShades
              applyOptions(
                  request, excludeAccessories, loaded, includeAccessories, includeShades, excludeShades)
            }
          }
        } else if (scriptScope.forThemes) {
          // Furnitures without a dressingId produce nothing; the rest give their default
          // configuration, which is then rebuilt with the shades found by an empty-output shade
          // search.
          furnitureFlow
              .flatMap { furniture ->
                if (furniture.dressingId() == null) {
                  Flowable.empty<Configuration>()
                } else {
                  DataLayer.configurationLoader().observeConfiguration(furniture.id(), null)
                }
              }
              .flatMap { defaultConfiguration ->
                DataLayer.shadeSearch()
                    .search(defaultConfiguration, ShadeSearch.ShadeSearchOutput.empty())
                    .map { shades -> defaultConfiguration.withShades(shades) }
              }
        } else if (!scriptScope.usesDriver.not() || scriptScope.allProducts) {
          // Reached when the scope uses the driver or covers all products (!usesDriver.not()
          // equals usesDriver). Each furniture is resolved to its configuration; one with a
          // predefined project is loaded on the io scheduler and delivered on the UI main
          // scheduler, and any other passes through unchanged.
          furnitureFlow
              .map { furniture ->
                DataLayer.configurationLoader().getConfiguration(furniture.id(), null)
              }
              .flatMapSingle { configuration ->
                val project: PredefinedProject? = configuration.predefinedProject()
                if (project != null) {
                  Single.fromCallable(PredefinedProjectLoader(project, configuration))
                      .subscribeOn(Schedulers.io())
                      .observeOn(Core.ui().mainScheduler())
                } else {
                  Single.just(configuration)
                }
              }
        } else {
          // Current-selection fallback emits the selected configuration or nothing, and turns off
          // the missing-file filter so the selection is always processed.
          val result =
              if (configuration != null) Flowable.just(configuration) else Flowable.empty()
          loadOnlyFailing = false
          result
        }

    // Level-1 scopes reload each configuration from the branch above by its furniture id with the
    // batch options; ALL_LEVEL_1_ACCESSORIES, for example, comes through the all-products branch
    // and is then replaced here.
    if (scriptScope.forLevel1Accessories) {
      configurationFlow = configurationFlow.flatMap { configuration: Configuration ->
        DataLayer.configurationLoader().LoadRequest().load { request ->
          request.configurationId = configuration.furniture().id()
          applyOptions(
              request, excludeAccessories, loaded, includeAccessories, includeShades, excludeShades)
        }
      }
    }

    // Keeps a configuration only if at least one of its expected screenshot files is neither
    // already claimed in this run nor present on disk.
    if (loadOnlyFailing) {
      configurationFlow =
          configurationFlow.filter { configuration: Configuration ->
            val script = this.script ?: return@filter false
            var needsAction = false
            // One file name per driver project name; without a driver, or when names() is null, a
            // single null name is used.
            val fileNames =
                (dataLoader?.names() ?: listOf(null)).map { projectName ->
                  val currentConfiguration =
                      if (configuration.hasLoadedPredefinedProject()) {
                        configuration
                            .predefinedProject()!!
                            .loadedProject!!
                            .basicConfigurations()
                            .firstOrNull()
                            ?: configuration
                      } else {
                        configuration
                      }
                  ScreenshotGenerator.fileNameFor(
                      /* configuration = */ script.screenshot!!,
                      /* pc = */ currentConfiguration,
                      /* c = */ configuration,
                      /* namingMode = */ namingMode,
                      /* subFolder = */ if (isScreenshotMode && dataLoader != null) {
                        dataLoader!!.config.subFolder
                      } else {
                        null
                      },
                      /* projectName = */ projectName,
                      /* reference = */ false)
                }
            // Paths are claimed before the existence check, so an existing file is still recorded.
            // Example: for names p1 and p2, where p1's file exists and p2's does not, p2 makes the
            // result true; a later configuration mapping to the same two paths finds both claimed
            // and is dropped.
            for (fileName in fileNames.distinct()) {
              val directory = Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS)
              val parent = fileName.first?.let { File(directory, it) } ?: File(directory)
              val path = File(parent, fileName.second)
              if (generatedFiles.contains(path.absolutePath)) continue
              generatedFiles.add(path.absolutePath)
              if (path.exists()) continue
              needsAction = true
            }
            needsAction
          }
    }
    return configurationFlow
  }

  /** Return the current naming mode for file names. */
  val namingMode: String
    get() {
      // Outside screenshot mode, or when the driver gives no naming mode, the default mode is
      // used.
      var namingMode = "NAMING_DEFAULT"
      if (isScreenshotMode) {
        namingMode = dataLoader?.config?.namingMode ?: namingMode
      }
      return namingMode
    }

  /** Return a description of the current [configuration] and [theme]. */
  fun describeCurrentItem(): String {
    // Each part begins with a space so callers can append it right after a word, and " ,"
    // separates the parts when both are present. Example: " configuration Desk (12) , theme Oak
    // (3)"; with neither part it gives " an unknown item".
    val result = StringBuilder(50)
    configuration?.also {
      if (result.isNotEmpty()) result.append(" ,")
      result.append(" configuration ")
      result.append(it.furniture().name())
      result.append(" (").append(it.furniture().id()).append(')')
    }
    theme?.also {
      if (result.isNotEmpty()) result.append(" ,")
      result.append(" theme ")
      result.append(it.name())
      result.append(" (").append(it.id()).append(')')
    }
    if (result.isEmpty()) result.append(" an unknown item")
    return result.toString()
  }

  /**
   * Builds the progress message shown through the UI.
   */
  fun updateRemainingLabel() {
    val label: String
    val dataLoader = dataLoader
    if (dataLoader != null) {
      // In screenshot scripts, each configuration produces one shot per driver project name, with
      // a minimum of one.
      val namesCount =
          if (script?.screenshot != null) {
            max(1, dataLoader.names()?.size ?: 1)
          } else {
            1
          }

      // Example: 4 pending, 3 names, 10 products left in the current batch and 2 queued batches
      // give "Remaining : 12 ( + 10 products) ( + 2 batches)".
      label = "Remaining : ${pendingConfigurations.size * namesCount}".let {
          if (dataLoader.config.products.isNotEmpty()) {
            StringBuilder(it).append(" ( + ").append(dataLoader.config.products.size).append(" products)").toString()
          } else {
            it
          }
        }
          .let {
            if (dataLoader.batches.isNotEmpty()) {
              StringBuilder(it).append(" ( + ").append(dataLoader.batches.size).append(" batches)").toString()
            } else {
              it
            }
          }
    } else {
      label = "Remaining : ${pendingConfigurations.size}"
    }

    Core.ui().showMessage(label, false)
  }

  /**
   * If the driver still has work, the next batch is run instead of finishing, so errors and
   * generatedFiles carry over to that batch.
   */
  fun finishScript(configurator: ConfiguratorHost) {
    val dataLoader = dataLoader
    if (dataLoader != null && dataLoader.hasNext()) {
      // The scope stored by resetAndStart is required to start the next batch.
      val scope = scriptScope ?: throw NullPointerException()
      runScript(configurator, scope)
      return
    }

    // Undoes the reference mode that runScript set.
    Model.resetReferenceMode()
    script?.also { config: Script ->
      // Save the error report
      val file =
          File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, ERROR_REPORT_FILE_NAME))

      val canWrite: Boolean
      // The old error report is deleted first; if deletion fails, writing is skipped, but closing
      // the report and resetting still happen.
      if (file.exists() && !file.delete()) {
        println("TalrerelScripts : Could not delete the old error report file")
        canWrite = false
      } else {
        canWrite = true
      }

      if (canWrite) {
        val content =
            StringBuilder(2_000).apply {
              if (errors.isEmpty()) {
                append("No error occured during script : ")
                append(config.readableName)
              } else {
                append(errors.size)
                // Example: one error gives "1 error occured…", three give "3 errors occured…".
                append(if (errors.size <= 1) " error" else " errors")
                append(" occured during script : ")
                append(config.readableName)
                errors.forEach {
                  append('\n')
                  append('\n')
                  append(it.first)
                  append('\n')
                  append(
                      if (it.second.localizedMessage.isNullOrBlank()) {
                        Throwables.getStackTraceAsString(it.second)
                      } else {
                        it.second.localizedMessage
                      })
                }
              }
            }

        // A write failure goes to handleFailure, which clears script, but this block keeps going
        // with its captured config and still closes the report.
        try {
          Model.files().writeStringToFile(file.absolutePath, content.toString())
        } catch (e: Exception) {
          handleFailure(configurator, e)
        }
      }

      // Close report
      try {
        // The field is cleared before close(), so a failing close does not leave a closed stream
        // stored for getReportStream to reuse.
        report?.also {
          report = null
          it.close()
          Core.ui().showMessage("Report generated !", true)
        }
      } catch (e: Exception) {
        handleFailure(configurator, e)
      }
    }

    // Runs even when there is no script, and leaves the controller idle: queue empty, no driver,
    // processing dialog dismissed.
    errors.clear()
    pendingConfigurations.clear()
    configuration = null
    theme = null
    setCurrentScript(configurator, null)
    this.dataLoader = null
  }

  /** Retrieve the emptyModelPath through [ModelConfiguration]. */
  fun getEmptyModelPath(): String? {
    // Non-null only in screenshot mode for scripts with convertToEmptyModels; the I3db path is
    // preferred, then G3dj, and null is returned if both are blank.
    var emptyModelPath: String? = null
    if (isScreenshotMode) {
      script?.also {
        if (it.convertToEmptyModels) {
          if (ModelConfiguration.ralralixEmptyI3db.isNotBlank()) {
            emptyModelPath = ModelConfiguration.ralralixEmptyI3db
          } else if (ModelConfiguration.ralralixEmptyG3dj.isNotBlank()) {
            emptyModelPath = ModelConfiguration.ralralixEmptyG3dj
          }
        }
      }
    }
    return emptyModelPath
  }

  /**
   * Reuses the open stream if there is one. Otherwise it deletes any old report file (throwing
   * IOException if deletion fails), creates a new stream, passes it to onCreate once, and stores
   * it in the field in either case.
   */
  fun getReportStream(onCreate: ((FileStream) -> Unit)?): FileStream {
    var report = report
    if (report == null) {
      val file =
          File(Model.files().externalFileFor(ExternalDirectoryType.DOWNLOADS, REPORT_FILE_NAME))

      if (file.exists() && !file.delete()) {
        throw IOException("TalrerelScripts : Could not delete the old report file")
      }

      report = Model.files().createFileStream(file.absolutePath)

      onCreate?.invoke(report)
    }

    this.report = report
    return report
  }

  /**
   * Check if the Automator is currently used by a script.
   *
   * @return false if this is not a screenshot generator, or if there is no current script.
   */
  val isScreenshotMode: Boolean
    get() = ModelConfiguration.isScreenshotGenerator && script != null

  /**
   * Screenshot scripts capture an image; the dimension checker instead measures the loaded model
   * and then advances the queue itself.
   */
  fun takeScreenshot(configurator: ConfiguratorHost) {
    val script = script ?: return

    if (script.screenshot != null) {
      // 1. Get the camera configuration.
      //
      val renderData =
          if (dataLoader != null) {
            // With a driver, camera isolation is reset to -1 first so a previous item's isolated
            // accessory does not carry over.
            val project: Project = configurator.projectState.currentState.project

            val settings = dataLoader!!.renderSettings()
            with(settings.camera) {
              isolatedProductId = -1
              isolatedInstance = -1
            }

            if (settings.accessoryLocation != null) {
              // look for an accessory with a matching path
              for (instance in project.allConfigurations()) {
                try {
                  val accessory: PartInstance =
                      instance
                          .convert
                          .rawLocationToPartInstance(
                              Modifiable.ModifiableType.ACCESSORIES, settings.accessoryLocation!!
                          )

                  with(settings.camera) {
                    isolatedProductId = instance.instanceId()
                    isolatedInstance = accessory.id()
                  }
                  break
                } catch (e: Throwable) {
                }
              }
            }
            Pair(settings.camera, settings.fieldOfView)
          } else {
            null
          }

      // 2. Apply config
      //
      val geometryMode = renderData?.second ?: ModelConfiguration.cameraFOV
      val command = SetFovFactorCommand(CommandService.instance.viewer)
      command.fovFactor = geometryMode
      CommandService.instance.execute(command)

      // 3. Take snapshots
      //
      val cameraSettings = renderData?.first ?: configurator.projectState.cameraSettings()
      val viewerMode = dataLoader?.config?.viewerMode ?: Core.ui().defaultViewerMode()
      configurator.getScreenshotState().captureScreenshot(
          script.screenshot,
          null,
          cameraSettings,
          viewerMode)
    } else if (script == Script.REPORT_DIMENSION_CHECKER) {
      // The dimension checker needs the item loaded by loadNextConfiguration.
      val configuration = configuration!!
      val instanceId = configuration.instanceId()
      var boundingBox: Vector3? = null
      // A model missing from the scene gives a zero-size box.
      try {
        val model: ComposedObj? = CommandService.instance.viewer.sceneContext.findObjectById(instanceId)
        boundingBox =
            if (model != null) {
              model.worldBoundingBox.dimensions
            } else {
              Vector3()
            }
      } catch (e1: NullPointerException) {
      }

      // The server vector is built as furniture (x, z, y), so its second and third axes follow the
      // 3D box's axes; missing values count as zero.
      val serverDimensionsCopy =
          Vector3(
              (configuration.furniture().x ?: BigDecimal.ZERO).toFloat(),
              (configuration.furniture().z ?: BigDecimal.ZERO).toFloat(),
              (configuration.furniture().y ?: BigDecimal.ZERO).toFloat())

      val measurementSystem: MeasurementSystem? = configuration.requireCatalog().measurementSystem()
      // Scales the 3D box into server units for the catalog's system; any other system throws.
      // Example for centimetres: 800 × 720 × 600 becomes 80 × 72 × 60.
      when (measurementSystem) {
        MeasurementSystem.INCHES -> {
          boundingBox!!.scl(0.0393701f)
        }

        MeasurementSystem.CENTIMETERS -> {
          boundingBox!!.scl(0.1f)
        }

        else -> {
          throw IllegalArgumentException(
              "Unsupported measurement system : " +
                  configuration.requireCatalog().measurementSystem())
        }
      }

      val diffDimensions =
          Vector3(
              abs(boundingBox.x - serverDimensionsCopy.x),
              abs(boundingBox.y - serverDimensionsCopy.y),
              abs(boundingBox.z - serverDimensionsCopy.z),
          )

      val report = getReportStream { this.report = it }

      // An item is reported when any axis is off by more than 10% of the server value. Example:
      // server 80 against 3D 90 gives a diff of 10, which exceeds 8, so the item is reported. A
      // zero server dimension reports any nonzero diff.
      if (diffDimensions.x > serverDimensionsCopy.x * 0.1f ||
          diffDimensions.y > serverDimensionsCopy.y * 0.1f ||
          diffDimensions.z > serverDimensionsCopy.z * 0.1f) {
        report.append(
            buildString {
              append(configuration.furniture().toString())
              append(" :\n")
              append("dimension server : ")
              append(serverDimensionsCopy.toString())
              append("\n")
              append("dimension 3D     : ")
              append(boundingBox.toString())
              append("\n")
              append("error            : ")
              append(diffDimensions.toString())
              append("\n")
              // Adds a blank line between entries while more items are queued.
              if (pendingConfigurations.isNotEmpty()) append("\n")
            })
      }

      // Continues the queue directly; screenshot scripts do not call this here.
      loadNextConfiguration(configurator)
    }
  }

  /**
   * Clearing the script turns off isScreenshotMode, which stops loadNextConfiguration and
   * recordError, and then shows a displayed crash report.
   */
  fun handleFailure(configurator: ConfiguratorHost, throwable: Throwable) {
    setCurrentScript(configurator, null)
    Core.ui().reportError(
        CrashReporter(CrashReporter.ReportType.DISPLAYED, throwable).config)
  }

  /**
   * Does nothing outside screenshot mode. ignore=true adds the current item's description to the
   * message; screenshot=true makes the driver skip and schedules the next configuration so the
   * queue keeps moving.
   */
  fun recordError(e: Throwable, ignore: Boolean = true, screenshot: Boolean = true) {
    if (!isScreenshotMode) return
    when {
        ignore -> println("TalrerelScripts : Non fatal error for" + describeCurrentItem())
        else -> println("TalrerelScripts : Non fatal error")
    }

    when {
        ignore -> errors.add(Tuple("An error occured for${describeCurrentItem()}: ", e))
        else -> errors.add(Tuple("An error occured: ", e))
    }

    if (screenshot) {
        dataLoader?.skip()
        scheduleNext { loadNextConfiguration(it) }
    }
  }

  /**
   * Clears generatedFiles for each change of script. Ending a script (null) dismisses only the
   * processing dialog, while starting one dismisses every dialog; script stays null while dialogs
   * are dismissed.
   */
  fun setCurrentScript(
    configurator: ConfiguratorHost,
    newScript: Script?
  ) {
    generatedFiles.clear()
    script = null
    when {
        newScript == null -> configurator.dialogs.dismiss(DialogManager.DialogType.PROCESSING)
        else -> configurator.dialogs.dismissAll()
    }
    script = newScript
  }

  /**
   * Runs only in screenshot-generator builds. Each script chooses a task and a permission flag; a
   * missing permission returns without running or clearing the script, and any throwable goes to
   * handleFailure.
   */
  fun runScript(configurator: ConfiguratorHost, scriptScope: ScriptScope) {
    if (!ModelConfiguration.isScreenshotGenerator) return
    try {
      var requireSavePermission = false
      var requireReportPermission = false
      var requireExportPermission = false

      val action: () -> Unit =
          when (script) {
            Script.EXPORT_ACCESSORIES, Script.EXPORT_CONFIFURATION -> {
              requireExportPermission = true
              { executor.submit(ExecutionType.SCRIPT, ConfigurationsExportTask(this, configurator, scriptScope)) }
            }

            Script.REPORT_CONFIGURATION_IDS -> {
              requireReportPermission = true
              {
                executor.submit(
                    ExecutionType.SCRIPT, ConfigurationStreamTask(this, configurator, scriptScope))
              }
            }

            Script.REPORT_DIMENSION_CHECKER -> {
              requireReportPermission = true
              { executor.submit(ExecutionType.SCRIPT, AllFurnitureExportTask(this, configurator)) }
            }

            Script.REPORT_CONFIG_CHOICES -> {
              requireReportPermission = true
              {
                executor.submit(
                    ExecutionType.SCRIPT,
                    ConfigurationsExportSource(this, configurator, scriptScope, true))
              }
            }

            Script.REPORT_ECOLIX -> {
              requireReportPermission = true
              { executor.submit(ExecutionType.SCRIPT, ReportGenerationTask(this, configurator)) }
            }

            Script.REPORT_POSSIBILITIES -> {
              requireReportPermission = true
              {
                executor.submit(
                    ExecutionType.SCRIPT,
                    ConfigurationsExportSource(this, configurator, scriptScope, false))
              }
            }

            Script.SAVE_PROJECT -> {
              requireSavePermission = true
              {
                // The project is copied when the action runs, not when the script is chosen.
                val project = configurator.projectState.currentState.project.copy()
                executor.submit(ExecutionType.SCRIPT, ProjectSaveTask(this, configurator, project))
              }
            }

            Script.SCREENSHOT_ACCESSORIES,
            Script.SCREENSHOT_FURNITURES,
            Script.SCREENSHOT_POSSIBILITIES,
            Script.SCREENSHOT_THEMES -> {
              requireExportPermission = true
              {
                executor.submit(ExecutionType.SCRIPT, ConfigurationsLoadTask(this, configurator, scriptScope))
              }
            }

            // A null script throws here and is caught below by handleFailure.
            null -> throw IllegalArgumentException("Unsupported script $script")
          }

      if (requireSavePermission && !Core.ui().canSaveProjects()) return
      if (requireReportPermission && !Core.ui().canCreateReports()) return
      if (requireExportPermission && !Core.ui().canExportFiles()) return

      // Set just before submitting; finishScript resets it with resetReferenceMode.
      Model.setReferenceMode(dataLoader?.config?.referencesMode ?: ReferencesMode.DEFAULT)
      action()
    } catch (throwable: Throwable) {
      handleFailure(configurator, throwable)
    }
  }

  /**
   * Export, report and save scripts do not use the queue, so this returns for them; queue scripts
   * take the head of pendingConfigurations.
   */
  fun loadNextConfiguration(configurator: ConfiguratorHost) {
    if (!isScreenshotMode) return
    when (script) {
        Script.EXPORT_ACCESSORIES,
        Script.EXPORT_CONFIFURATION,
        Script.REPORT_CONFIGURATION_IDS,
        Script.REPORT_CONFIG_CHOICES,
        Script.REPORT_ECOLIX,
        Script.REPORT_POSSIBILITIES,
        Script.SAVE_PROJECT -> return

        Script.REPORT_DIMENSION_CHECKER,
        Script.SCREENSHOT_ACCESSORIES,
        Script.SCREENSHOT_FURNITURES,
        Script.SCREENSHOT_POSSIBILITIES,
        Script.SCREENSHOT_THEMES -> {
          // An empty queue ends the script, or starts the next driver batch through finishScript.
          if (pendingConfigurations.isEmpty()) {
            finishScript(configurator)
            return
          }

          updateRemainingLabel()

          val config = pendingConfigurations[0]
          val loader = dataLoader
          // When the driver keeps the current configuration, the head stays in place, so the same
          // item is processed again on the next call.
          if (loader == null || !loader.keepsCurrentConfiguration()) pendingConfigurations.removeAt(0)

          // Re-processing the already loaded item only takes another shot or measurement, without
          // reloading.
          if (configuration == config) {
            takeScreenshot(configurator)
            return
          }

          configuration = config
          println("TalrerelScripts : Will load${describeCurrentItem()}")

          var needsLoad = true
          val currentConfiguration = configurator.projectState.currentState.singleSelectedConfiguration

          // For themes, if the selected configuration already shows the same furniture, the theme
          // is applied through the part chooser instead of a full reload.
          if (scriptScope?.forThemes == true) {
            val theme = config.themeInstance().theme()
            this.theme = theme

            if (theme != null && currentConfiguration != null) {
              val child: CategoryChild? = currentConfiguration.furniture()
              if (child != null && child.id() == config.furniture().id()) {
                needsLoad = false
                configurator.getPartChooserState().setItemSelected(
                    PartChooserItem(theme),
                    ChooserConfiguration(
                        ChooserTab.THEMES,
                        mutableListOf(),
                        null,
                        ChooserSelection(
                            config.instanceId(),
                            AddMode.POI_CLASSIC,
                            ChooserSelection.TargetKind.CONFIGURATION,
                        ),
                    ),
                    null,
                )
              }
            }
          } else {
            theme = null
          }

          // Otherwise a clean load is made, and takeScreenshot is scheduled after it completes.
          if (needsLoad)
              ConfigurationLoader.loadConfiguration(
                      executor,
                      config,
                      ConfigurationAction.CLEAN_LOAD_CONFIG) { scheduleNext { takeScreenshot(it) } }
        }

        else -> throw IllegalArgumentException("Unsupported script type : $script")
    }
  }

  /**
   * A non-null screenshot type marks the screenshot scripts: resetAndStart prepares them,
   * takeScreenshot captures them, and the missing-file filter names their files.
   * convertToEmptyModels feeds getEmptyModelPath.
   */
  enum class Script(
      internal val readableName: String,
      internal val screenshot: ScreenshotGenerator.ScreenshotType? = null,
      internal val loadsIn3D: Boolean = false,
      internal val convertToEmptyModels: Boolean = false
  ) {
    EXPORT_ACCESSORIES("Export accessories", convertToEmptyModels = true),
    EXPORT_CONFIFURATION("Export configurations"),
    REPORT_CONFIGURATION_IDS("Create a report containing configuration ids"),
    REPORT_DIMENSION_CHECKER("Create a report about dimensions problems", loadsIn3D = true),
    REPORT_CONFIG_CHOICES("Create a report about config targets and config choices"),
    REPORT_ECOLIX("Create a report about ecolix problems"),
    REPORT_POSSIBILITIES("Create a report about possibilities"),
    SAVE_PROJECT("Save the current project"),
    SCREENSHOT_ACCESSORIES(
        "Take a screenshot of accessories with an empty structure",
        ScreenshotGenerator.ScreenshotType.AUTOMATIC_ACCESSORY,
        true,
        true),
    SCREENSHOT_FURNITURES(
        "Take a screenshot of furnitures", ScreenshotGenerator.ScreenshotType.AUTOMATIC_FURNITURE, true),
    SCREENSHOT_POSSIBILITIES(
        "Take a screenshot of all the possibilities",
        ScreenshotGenerator.ScreenshotType.AUTOMATIC_CONFIGURATION,
        true),
    SCREENSHOT_THEMES(
        "Take a screenshot themes", ScreenshotGenerator.ScreenshotType.AUTOMATIC_THEME, true),
  }

  /**
   * Within this class, only SCRIPT is passed to the executor.
   */
  enum class ExecutionType {
    ASYNCH_SCREENSHOT,
    SCRIPT,
  }

  /**
   * allProducts reads every furniture and usesDriver reads driver batches; otherwise the current
   * selection is used. forAccessories, forPossibilities and forThemes pick the loading branch in
   * loadFurnitures, and forLevel1Accessories adds a reload step on top of it.
   */
  enum class ScriptScope(
      internal val allProducts: Boolean = false,
      internal val forAccessories: Boolean = false,
      internal val forLevel1Accessories: Boolean = false,
      internal val forPossibilities: Boolean = false,
      internal val forThemes: Boolean = false,
      internal val isDetailed: Boolean = false,
      internal val usesDriver: Boolean = false
  ) {
    ALL_ACCESSORIES(allProducts = true, forAccessories = true),
    ALL_LEVEL_1_ACCESSORIES(allProducts = true, forLevel1Accessories = true),
    ALL_FURNITURES(allProducts = true),
    ALL_FURNITURES_DETAILED(allProducts = true, isDetailed = true),
    ALL_FURNITURE_THEMES(allProducts = true, forThemes = true),
    ALL_POSSIBILITIES(allProducts = true, forPossibilities = true),
    ALL_POSSIBILITIES_COMBINATORICS(allProducts = true, forPossibilities = true, isDetailed = true),
    CURRENT_ACCESSORIES(forAccessories = true),
    CURRENT_FURNITURE(),
    CURRENT_FURNITURE_DETAILED(isDetailed = true),
    CURRENT_FURNITURE_THEMES(forThemes = true),
    CURRENT_LEVEL_1_ACCESSORIES(forLevel1Accessories = true),
    CURRENT_POSSIBILITIES(forPossibilities = true),
    CURRENT_POSSIBILITIES_COMBINATORICS(forPossibilities = true, isDetailed = true),
    DRIVER_ACCESSORIES(forAccessories = true, usesDriver = true),
    DRIVER_FURNITURE(usesDriver = true),
    DRIVER_FURNITURE_DETAILED(isDetailed = true, usesDriver = true),
    DRIVER_POSSIBILITIES(forPossibilities = true, isDetailed = true, usesDriver = true),
    DRIVER_THEMES(forThemes = true, usesDriver = true),
  }

  // For ScreenshotController.captureScreenshot.
  /**
   * The file the automatic shot of the current [configuration] goes to: the name [loadFurnitures]
   * checks for, under the driver's sub-folder and current project name.
   */
  fun screenshotFile(type: ScreenshotGenerator.ScreenshotType): File {
    val configuration = configuration!!
    // Uses the same predefined-project rule as the missing-file filter so the names agree, but
    // only for the driver's current name.
    val partsConfiguration =
        if (configuration.hasLoadedPredefinedProject()) {
          configuration.predefinedProject()!!.loadedProject!!.basicConfigurations().firstOrNull()
              ?: configuration
        } else {
          configuration
        }
    val fileName =
        ScreenshotGenerator.fileNameFor(
            type,
            partsConfiguration,
            configuration,
            namingMode,
            if (isScreenshotMode && dataLoader != null) dataLoader!!.config.subFolder else null,
            dataLoader?.currentName(),
            false)
    val directory = Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS)
    val parent = fileName.first?.let { File(directory, it) } ?: File(directory)
    // Creates the folder so the capture can write the file directly.
    parent.mkdirs()
    return File(parent, fileName.second)
  }

  companion object {

    /**
     * Both reports go to the downloads directory and replace the previous run's file.
     */
    private const val REPORT_FILE_NAME = "TalrerelScript Report.txt"

    private const val ERROR_REPORT_FILE_NAME = "TalrerelScript Error Report.txt"
  }

  // For ConfiguratorHost.kt.
  /** What the configurator stops of the script when the configurator stops. */
  val recorder: Recorder get() = Recorder(this)

  /** Stops the tasks the script runs, so none goes on against a stopped configurator. */
  class Recorder(private val script: ScriptController) {
    // Clears queued tasks only; script fields and the report are left as they are.
    fun stop() {
      script.executor.clear()
    }
  }
}
