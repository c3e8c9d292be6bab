/*
 * Builds and fetches the 3D data for the configurations of the session's new state that the scene
 * does not hold yet. run picks those configurations, then, under the MODELS task key, runs
 * selectionOf and the download on the io scheduler and hands the selection to Data3dLoadedListener
 * on the main thread. Any failure goes to the outer model's handleFailure. selectionOf reads the
 * documents of all structures in one query and calls PartModelsCallable for each configuration's
 * accessories and shades.
 */
package app.configurator.model

import app.analytics2.AppController
import app.chooser.controller.ConfiguratorHost
import app.configuration.parts.ModelSelection
import app.configuration.parts.ModelWithEntities
import app.configurator.load.PartDataLoader
import app.data.db.DataLayer
import app.documents.cache.CachedDocument
import app.documents.cache.DocumentCache
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.documents.FileableType
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D
import engine.commands.CommandService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import java.math.BigDecimal

/**
 * The data step of a state load, run for [model] once its pending state is applied without its
 * models (2D only): builds the 3D entries of the state's furnitures (each structure's model, with
 * the accessories and shades it shows) from the documents of the cache, downloads the files they
 * still miss and hands them, on the main thread, to [Data3dLoadedListener].
 */
class ConfigurationDownloadAction(val parent: Load, val model: ConfiguratorHost) : Runnable {

    /** The 3D data loads of [outer]; a new one replaces the one still running. */
    class Load(val outer: ConfiguratorModel) {
        /**
         * Runs the new action synchronously on the caller's thread; only the work it starts moves
         * to other threads.
         */
        fun start(host: ConfiguratorHost) = ConfigurationDownloadAction(this, host).run()
    }

    override fun run() {
        val state = model.projectState.newState
        // An additive load adds its furnitures to those the scene holds already.
        val shown = CommandService.instance?.takeIf { state.currentAction.isAdditive && it.initialised }
            ?.viewer?.sceneContext?.roomObjects?.map { it.furnitureId }.orEmpty()
        // Example: the scene holds A and B and an additive state has A and C, so only C is loaded.
        val configurations = state.project.allConfigurations().filter { it.canBeDisplayed() && it.instanceId() !in shown }
        // download requires a tracker; this one reports to a NoOpProgressListener.
        val tracker = PartDataLoader.ProgressTracker(NoOpProgressListener())
        model.subscriptions.start(ConfiguratorModel.Task.MODELS) {
            // Because selectionOf runs inside fromCallable, any exception there, including a null
            // DataLayer instance, reaches the error handler instead of the caller.
            Single.fromCallable { selectionOf(configurations) }
                .flatMap { PartDataLoader.download(it.entities, tracker).toSingleDefault(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Data3dLoadedListener(this)) { e ->
                    parent.outer.handleFailure(model, e, Strings.ERROR_ON_MODEL)
                }
        }
    }

    private fun selectionOf(configurations: List<Configuration>): ModelSelection {
        // One query fetches the documents of all the structures, grouped by owner id so that each
        // configuration looks up only its own.
        val documents = DataLayer.instance!!.typedLinks()
            .documentsOf(FileableType.STRUCTURE, configurations.map { it.structure().id() }.toSet())
            .groupBy { it.fileableId() }
        val models = ArrayList<ModelWithEntities<out Model3D<File>>>()
        for (configuration in configurations) {
            // A structure without a model file has nothing to show in 3D.
            val document = documents[configuration.structure().id()]?.firstOrNull { it.fileType() == "model" } ?: continue
            // Skipping here also skips the configuration's accessories and shades, because they
            // are only built further down.
            val file = DocumentCache.fileWithoutDownload(document) ?: continue
            // The structure's anchors, where its accessories hang (its locations' anchor file).
            val anchors = documents[configuration.structure().id()]?.firstOrNull { it.fileType() == "anchor" }
            val anchorFile = anchors?.let { DocumentCache.fileWithoutDownload(it) }
            val furniture = configuration.furniture()
            val transformations = configuration.transformations()
            // The structure entry takes the configuration's instance id as its id, object id and
            // parent; PartModelsCallable gives its entries the same instance id as their object
            // id.
            val entry = Model3D<File>().apply {
                id = configuration.instanceId()
                objectId = configuration.instanceId()
                parent = configuration.instanceId()
                label = furniture.name()
                name = furniture.reference()
                room = configuration.isRoom()
                labelStyle = if (furniture.isModular) AppController.modularToolbarConfig.value
                else AppController.standardToolbarConfig.value
                modelFile = file
                path = file.absolutePath
                dataFile = anchorFile
                // The catalog gives the furniture's size in centimetres, the scene works in millimetres.
                extent.set(mm(furniture.x), mm(furniture.y), mm(furniture.z))
                placement = Model3D.Placement().apply {
                    transformations.position.let { position.set(it.x, it.y, it.z) }
                    // The rotation is copied as a quaternion, in the order x, y, z, w.
                    transformations.rotation.let { rotation.set(it.x, it.y, it.z, it.w) }
                }
            }
            // The model file is always listed, and the anchor file only when it has a cache path.
            val files = listOf(CachedDocument({ it.isDownloaded }, file, document)) +
                listOfNotNull(anchorFile?.let { CachedDocument({ it.isDownloaded }, it, anchors) })
            models.add(ModelWithEntities(entry, files))
            // Each shade is paired with the instance state of its location's parent, which
            // PartModelsCallable reads to decide blending.
            val shades = configuration.shades().values.map { Pair2<Shade, Any?>(it, configuration.instanceState(it.relationship().location().parentId)) }
            // Called directly, since this already runs on the io scheduler; its entries follow the
            // structure's entry in the list.
            val parts = PartModelsCallable(configuration.copy(), configuration.accessories().values.toList(), shades).call()
            models.addAll(parts.selectedModels)
        }
        val selection = ModelSelection()
        selection.setItems(models, emptyList(), emptyList())
        return selection
    }

    /**
     * A null size reads as 0; for example, 45.5 becomes 455f.
     */
    private fun mm(centimetres: BigDecimal?): Float = (centimetres?.toFloat() ?: 0f) * 10f
}
