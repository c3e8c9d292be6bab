package app.utils.share

/**
 * What a share from the configurator hands out; the screenshot action shares the 3D view as an
 * image.
 */
enum class ShareType {
    SCREENSHOT
}
