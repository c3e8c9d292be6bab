/*
 * Opens the catalog cache database at version 131 without turning on foreign keys, taking its
 * schema from the sqlRegistry component, and keeps the instance made by initInstance in the
 * companion. On upgrade from before version 119 it first moves files from external storage into
 * internal storage, then runs the base upgrade and reports any failure afterwards.
 */
package app.cache.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.core.ComponentAccess
import app.core.ComponentImpl
import app.crash.report.CrashReporter
import app.text.util.callback.ProjectCallback
import render.pbr.shaders.CursorUtils
import org.apache.commons.io.FileUtils
import java.io.File

class CatalogCache(
    context: Context?
) : BaseSqliteHelper(
    context!!,
    ComponentImpl.instance!!.sqlRegistry,
    "catalog_cache.db",
    131,
    false
) {
    companion object {
        var instance: CatalogCache? = null

        /** Opens the database once, on the application context; [AppComponents] calls it at start. */
        fun initInstance(context: Context) {
            instance = CatalogCache(context)
        }
    }

    override fun onUpgrade(
        database: SQLiteDatabase,
        oldVersion: Int,
        newVersion: Int
    ) {
        var error: Throwable? = null
        if (oldVersion < 119) {
            // Move the files kept in external storage into the internal files directory
            val externalDirectory = context.getExternalFilesDir(null)
            // The body runs at most once, as both paths break: it deletes the internal files
            // directory, copies the external directory into the internal one's parent, then
            // renames that copy to the internal directory's name.
            while (externalDirectory != null && externalDirectory.exists()) {
                try {
                    val internalDir = context.filesDir
                    CursorUtils.deleteRecursively(internalDir)
                    val internalParent = internalDir.parentFile
                    FileUtils.copyDirectoryToDirectory(externalDirectory, internalParent)
                    val tempDir = File(internalParent, externalDirectory.name)
                    tempDir.renameTo(File(internalParent, internalDir.name))
                } catch (e: Throwable) {
                    error = e
                    break
                }
                break
            }
        }
        super.onUpgrade(database, oldVersion, newVersion)
        // A failed move doesn't stop the schema upgrade; the throwable goes to the store with a
        // callback that sends it as a SILENT crash report.
        if (error != null) {
            val callback = ProjectCallback<Throwable> { `object` ->
                val throwable = `object` as Throwable
                val config = CrashReporter.ReportConfig(CrashReporter.ReportType.SILENT, throwable)
                config.report()
            }
            ComponentAccess.instance!!.store.loadSafely(true, null, callback)
        }
    }
}
