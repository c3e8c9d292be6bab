/*
 * Exports a batch of configurations to disk by adding it to the script's pendingConfigurations
 * queue and then draining that queue one entry at a time. For each entry it picks a structure name
 * from the task's scope and gets export data from ConfigurationExport. It then writes each data
 * file, its listed companion files and any photos. An exception on one entry is recorded, and the
 * loop goes on with the next entry.
 */
package app.configuration.export

import app.files.FileTools
import app.naming.NamingManager
import app.text.util.TextTools
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.ConfigurationExport
import io.reactivex.rxjava3.functions.Function
import org.apache.commons.io.FileUtils
import org.apache.commons.io.FilenameUtils
import java.io.File

class ConfigurationExporter(val task: ConfigurationsExportTask) :
    Function<List<Configuration>, List<Configuration>> {
    override fun apply(configurations: List<Configuration>): List<Configuration> {
        // Entries already queued, for example by ConfigurationCollector, are drained in this same
        // pass.
        task.script.pendingConfigurations.addAll(configurations)
        val iterator = task.script.pendingConfigurations.iterator()
        while (iterator.hasNext()) {
            task.script.updateRemainingLabel()
            val configuration = iterator.next()
            // Removal goes through the iterator, because removing from a standard Java collection
            // directly while iterating it breaks the loop.
            iterator.remove()
            // Sets the script's current item before it is logged and exported.
            task.script.configuration = configuration
            println("TalrerelScripts : Exporting furniture ${task.script.describeCurrentItem()}")
            try {
                // A configuration without a structure throws here, and the catch below only
                // records it.
                configuration.structure()
                    ?: throw IllegalArgumentException("No structure available : cannot export configuration.")

                // The possibilities scope wins over the garment scope when both are set, because
                // the when checks it first.
                val isForGarmentExport = task.scope.forLevel1Accessories || task.scope.forAccessories
                val isForPossibilitiesExport = task.scope.forPossibilities
                val structureName =
                    when {
                        isForPossibilitiesExport -> NamingManager.run {
                            TextTools.toFileSystemCompatible(
                                baseName(configuration).append(
                                    partsName(
                                        configuration, "NAMING_DEFAULT", false, false, false
                                    )
                                )
                                    .toString()
                            )
                        }
                        // Takes the internal reference of the first such accessory, or null when
                        // there is none.
                        isForGarmentExport -> {
                            // -1 selects the accessories linked directly to the furniture
                            configuration.accessoriesOnParent(-1L)
                                .firstOrNull()
                                ?.internalReference()
                        }
                        else -> {
                            null
                        }
                    }
                // One configuration can yield several export data entries, and each entry is
                // written independently below.
                for (garmentExportData in ConfigurationExport.exportDataFor(
                    configuration, structureName, task.script.getEmptyModelPath(), isForGarmentExport
                )) {
                    val exportDirectory = FileTools.directoryFor(garmentExportData.folder)
                    val configurationExportFile = File(
                        exportDirectory, garmentExportData.fileName
                    )
                    Model.files()
                        .writeStringToFile(
                            configurationExportFile.absolutePath, garmentExportData.fileContent()
                        )
                    garmentExportData.files.forEach { src: String ->
                        FileUtils.copyFile(
                            File(src), File(exportDirectory, FilenameUtils.getName(src))
                        )
                    }
                    if (garmentExportData.hasPhotos()) {
                        val photosFolder = FileTools.directoryFor(garmentExportData.photosFolder)
                        // Photos are renamed by position, so a.jpg and b.png become 0.jpg and
                        // 1.png.
                        for ((index, path) in garmentExportData.photos.withIndex()) {
                            FileUtils.copyFile(
                                File(path), File(
                                    photosFolder, "$index.${FilenameUtils.getExtension(
                                        path
                                    )}"
                                )
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                task.script.recordError(e)
            }
        }
        // Returns the input batch unchanged, not the items drained from the queue.
        return configurations
    }
}
