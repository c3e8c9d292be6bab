package com.talrerel.quadenix.core.model.objects.server

/**
 * A capture made on the server (server_captures row): a room photo with the camera that took it.
 */
class ServerCapture(data: ServerCaptureTempData) {
    private val position: FloatArray? = data.position
    private val rotation: FloatArray? = data.rotation
    private val focalLength: Float? = data.focalLength
    private val sensorHeight: Float? = data.sensorHeight
    private val photoToDisplay: Photo? = data.photoToDisplay

    /** Whether the capture has nothing to show. */
    val isEmpty: Boolean = data.photoToDisplay == null

    fun position(): FloatArray? = position

    fun rotation(): FloatArray? = rotation

    fun focalLength(): Float? = focalLength

    fun sensorHeight(): Float? = sensorHeight

    fun photoToDisplay(): Photo? = photoToDisplay

    /**
     * Mutable holder the capture reader fills from a row.
     */
    class ServerCaptureTempData {
        var position: FloatArray? = null
        var rotation: FloatArray? = null
        var focalLength: Float? = null
        var sensorHeight: Float? = null
        var photoToDisplay: Photo? = null
    }
}
