/*
 * Lists the kinds of share the configurator offers, each carrying where its picture is saved.
 */
package app.utils.share

/**
 * What a share from the configurator hands out; the screenshot action shares the 3D view as an
 * image. [isProjectScreenshot] says where the picture is saved (ScreenshotFileMapper): with the
 * project's pictures, or in the device's pictures, where the user sees and shares it.
 */
enum class ShareType(val isProjectScreenshot: Boolean) {
    /**
     * false: the picture goes among the device's pictures, not the project's.
     */
    SCREENSHOT(false)
}
