/*
 * Passes a screenshot file to the controller. The finally block then runs reload with
 * ControllerReloadAction even when onScreenshotReceived throws.
 */
package app.chooser.controller

import java.io.File

class FileResultHandler(val controller: ScreenshotController) : (File) -> Unit {
    override fun invoke(it: File) {
        try {
            controller.onScreenshotReceived(it)
        } finally {
            controller.reload(ControllerReloadAction)
        }
    }
}
