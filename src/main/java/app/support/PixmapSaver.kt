/*
 * save settles the directory and the name, picks a free file unless overwriting, then writes
 * through libGDX's PixmapIO. On failure it returns null instead of throwing. The object keeps no
 * state between calls.
 */
package app.support

import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes the configurator's captures (screenshots, white pages) as PNG files, for
 * `ConfiguratorDelegate.savePixmap` and `savePixmapToFile`.
 */
object PixmapSaver {

    /**
     * Saves [pixmap] as the PNG [fileName] (a dated name when null; ".png" added when it has no
     * extension) in [directory], made if missing.
     * @param overwriteExistingFile whether a file of that name is replaced; otherwise a number is
     * added to the name until it is free
     * @param transparent whether the image keeps its alpha; otherwise it is written opaque
     * @return the file written, or null when there is no directory or the writing failed
     */
    fun save(
        pixmap: Pixmap,
        directory: File?,
        fileName: String?,
        overwriteExistingFile: Boolean,
        transparent: Boolean
    ): File? {
        // If the path is a plain file, or creating the directory fails, null is returned before
        // any name is built.
        if (directory == null || (!directory.isDirectory && !directory.mkdirs())) return null
        val name = (fileName ?: SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date()))
            .let { if (it.substringAfterLast('/').contains('.')) it else "$it.png" }
        var file = File(directory, name)
        if (!overwriteExistingFile) {
            // The first free name among "name.png", "name_1.png", "name_2.png"...
            val base = name.substringBeforeLast('.')
            val extension = name.substringAfterLast('.')
            var index = 1
            while (file.exists()) {
                file = File(directory, "${base}_$index.$extension")
                index++
            }
        }
        return try {
            if (transparent) {
                PixmapIO.writePNG(FileHandle(file), pixmap)
            } else {
                // Drawn onto an image without alpha, so the saved picture has no transparent area.
                val opaque = Pixmap(pixmap.width, pixmap.height, Pixmap.Format.RGB888)
                try {
                    // With no blending, the source pixels are copied instead of mixed over the new
                    // pixmap's initial contents, and RGB888 has no alpha channel to keep.
                    opaque.blending = Pixmap.Blending.None
                    opaque.drawPixmap(pixmap, 0, 0)
                    PixmapIO.writePNG(FileHandle(file), opaque)
                } finally {
                    // Runs in finally, so the temporary pixmap's native memory is freed even when
                    // the write throws.
                    opaque.dispose()
                }
            }
            file
        } catch (e: IOException) {
            null
        } catch (e: RuntimeException) {
            // libGDX reports its write failures as GdxRuntimeException.
            null
        }
    }
}
