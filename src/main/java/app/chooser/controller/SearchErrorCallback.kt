/*
 * Passes a mask-saver exception to ScreenshotController.handleError with the scope's controller,
 * running it through runWithScreen.
 */
package app.chooser.controller

import command.MaskSaver.ErrorCallback

class SearchErrorCallback(
    val action: ShadeLoadScope,
) : ErrorCallback {
    override fun onError(error: Exception) {
        action.parent.owner.scope.controller.runWithScreen {
            ScreenshotController.handleError(action.parent.owner.scope.controller, error)
        }
    }
}
