package com.talrerel.quadenix.core.model.objects.runtime.environments.captures

import app.capture.flow.WhitePageCaptureData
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

    override fun copy(): WhitePageCapture = WhitePageCapture().also {
        copyBaseInto(it)
        it.detectedPage = detectedPage
    }

    companion object {
        /**
         * A new capture from the white page editor's draft and the camera pose estimated from the
         * page.
         */
        @JvmStatic
        fun from(data: WhitePageCaptureData): WhitePageCapture {
            val draft = data.controller.draft
                ?: throw IllegalStateException("A white page capture needs a draft")
            return WhitePageCapture().apply {
                originalPhoto = draft.mainPhoto()
                setCameraInfo(draft.maxCameraResolution(), draft.focalLength(), draft.sensorSize())
                setSensorInfo(draft.gravity(), draft.gyroscope())
                setFov(data.controller.computeFieldOfView())
                detectedPage = data.page
                cameraPosition = data.cameraPosition
                originalCameraPosition = data.cameraPosition
                cameraDirection = data.cameraDirection
                originalCameraDirection = data.cameraDirection
                cameraUp = data.cameraUp
                originalCameraUp = data.cameraUp
            }
        }
    }
}
