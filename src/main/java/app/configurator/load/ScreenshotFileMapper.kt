/*
 * Saves a screenshot job's pixmap and returns the saved file. Project screenshots go to the
 * project screenshot cache directory under a generated image name. Every other type is saved with
 * a prefix and size from fileNameParts.
 */
package app.configurator.load

import app.configurator.core.AppComponents.getAppImplementation
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import app.documents.cache.DocumentCache as Directories
import com.talrerel.quadenix.core.utils.BaseUtils
import io.reactivex.rxjava3.functions.Function
import java.io.File

internal object ScreenshotFileMapper : Function<PartChooserFragment.ScreenshotJob, File> {
    override fun apply(config: PartChooserFragment.ScreenshotJob): File {
        val file: File
        file = if (config.request.type.isProjectScreenshot) {
            getAppImplementation().savePixmapToDirectory(
                config.pixmap,
                Directories.cacheDirectory(DirectoryType.PROJECT_SCREENSHOT),
                BaseUtils.imageFileName(),
                true
            )
        } else {
            // fileNameParts returns a pair: first is the file prefix, second is the size passed to
            // savePixmap.
            val sizeAndPrefix = PartChooserFragment.instance.fileNameParts(
                config.request.type,
                config.project,
                config.configuration,
                config.width,
                config.height,
                config.extension,
                true
            )
            val prefix = sizeAndPrefix.first
            val size = sizeAndPrefix.second
            getAppImplementation().savePixmap(config.pixmap, prefix, size, true)
        }
        // The pixmap is disposed after either save, so callers must not use it once this returns.
        config.pixmap.dispose()
        return file
    }
}
