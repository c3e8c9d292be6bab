/*
 * A capture whose photo shows a white page lying on the floor. It uses its own 3D mode,
 * FREEZE_WHITE_PAGE, where a user capture uses FREEZE. It also keeps the detected page corners as
 * text, so its copy must carry that field along with the shared ones.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments.captures

import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d

/**
 * A photo with a white page lying on the floor: the page, of known size, gives the camera pose.
 * [detectedPage] holds the corners of the page found on the photo, as stored in the
 * detected_page column.
 */
class WhitePageCapture : BaseCapture() {
    var detectedPage: String? = null

    override fun type(): CaptureType = CaptureType.WHITEPAGE

    override fun associated3dMode(): Mode3d = Mode3d.FREEZE_WHITE_PAGE

    /**
     * The page corners belong to this subclass only, so they are set on the copy here, after
     * copyBaseInto has filled the shared fields.
     */
    override fun copy(): WhitePageCapture = WhitePageCapture().also {
        copyBaseInto(it)
        it.detectedPage = detectedPage
    }

    // For WhitePageController.kt.
    /** Holds the builders of new captures (the white-page flow adds `from`). */
    companion object
}
