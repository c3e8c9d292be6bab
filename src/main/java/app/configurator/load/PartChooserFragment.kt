/*
 * Carries the data of one screenshot and names its file: ScreenshotJob holds the frame read from
 * the view with its project, configuration, size and extension, and fileNameParts turns those into
 * a folder and a file name. Of all the parameters, only the extension reaches the name, and the
 * folder is always null.
 */
package app.configurator.load

import app.screenshot.ScreenshotRequest
import app.utils.share.ShareType
import com.badlogic.gdx.graphics.Pixmap
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.utils.BaseUtils

/**
 * The configurator's screenshot files, as ScreenshotFileMapper saves them: the [ScreenshotJob]
 * of one frame, and the folder and name of a screenshot saved in the device's pictures.
 */
class PartChooserFragment {

    /** One frame read from the 3D view, with what its file is named after. */
    class ScreenshotJob(
        val request: ScreenshotRequest,
        val pixmap: Pixmap,
        val project: Project?,
        val configuration: Configuration?,
        val width: Int,
        val height: Int,
        val extension: String,
    )

    /**
     * The sub folder (none: the app's pictures folder itself) and the file name of a screenshot:
     * a new name each time, so a screenshot never replaces an earlier one.
     */
    @Suppress("UNUSED_PARAMETER")
    fun fileNameParts(
        type: ShareType,
        project: Project?,
        configuration: Configuration?,
        width: Int,
        height: Int,
        extension: String,
        unique: Boolean,
    ): Pair<String?, String> = null to BaseUtils.imageFileName(".$extension")

    companion object {
        /**
         * One shared object; the class keeps no state, so every caller gets the same naming.
         */
        val instance = PartChooserFragment()
    }
}
