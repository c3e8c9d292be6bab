/*
 * Service over the CaptureStore that the data layer's preferences provider exposes. It passes
 * captures to the store, lists the photo files of a project's captures, and rebuilds capture
 * objects through a CaptureReader. Each call fetches the store anew and closes its cursor through
 * use.
 */
package app.configuration.accessory.lines

import app.data.db.DataLayer
import app.data.db.EntityTask
import app.errors.DetailedException
import app.storage.repo.CaptureStore
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import java.io.File
import java.text.ParseException

/**
 * Saves and lists the user and white page captures of the projects, with their lines.
 */
class LinesSaveService(entity: DataLayer) : EntityTask(entity) {

    /**
     * What a capture save writes besides the photo and the lines.
     */
    enum class SavingMode {
        /**
         * The camera pose corrected by the verticality tool.
         */
        VERTICALITY,
    }

    /**
     * The store is fetched through the provider on each call; nothing is cached here.
     */
    fun captureStore(): CaptureStore = entity.provider.getPreferences().environments()

    /**
     * Stores [captures] of [type] for project [projectId]; new captures get their ids.
     */
    fun saveCapture(type: BaseCapture.CaptureType, captures: Collection<BaseCapture>, projectId: Long) {
        captureStore().findCaptureIds(type, captures.toSet(), projectId)
    }

    /**
     * The photo files on disk of the captures of [type] of project [projectId].
     */
    fun capturesFor(type: BaseCapture.CaptureType, projectId: Long): List<File> {
        val files = ArrayList<File>()
        captureStore().loadCaptureByType(type, projectId).use { cursor ->
            while (cursor.moveToNext()) {
                // Columns 0 and 1 each give a file, and a null one is skipped, so a row adds zero,
                // one or two files.
                cursor.getFile(0)?.let { files.add(it) }
                cursor.getFile(1)?.let { files.add(it) }
            }
        }
        return files
    }

    /**
     * The stored captures of [type] of [project], read by [reader], with their masks. A row whose
     * date cannot be read fails the whole list.
     */
    fun <T : BaseCapture> captureCollection(project: Project, type: BaseCapture.CaptureType, reader: CaptureReader<T>): List<T> {
        val captures = ArrayList<T>()
        captureStore().getCaptureByType(type, project.id()).use { cursor ->
            while (cursor.moveToNext()) {
                try {
                    // The mask is loaded onto each capture right after it is read, before the
                    // capture joins the list.
                    captures.add(reader.read(cursor).also { captureStore().loadMask(it) })
                } catch (e: ParseException) {
                    // For project 42 the message reads Cannot read the creation date of a capture
                    // of project 42, and the list built so far is dropped.
                    throw DetailedException("Cannot read the creation date of a capture of project ${project.id()}")
                }
            }
        }
        return captures
    }
}
