/*
 * Holds a white-page photo while it is being edited, together with the camera and sensor readings
 * taken with it. setPhoto, setCameraInfo and setSensorInfo fill the draft in separate parts.
 * overrideWithCaptureData reloads it from a saved WhitePageCapture, clear empties it and copyIn
 * duplicates it into another draft. Whether the draft is empty depends on the photo alone, so a
 * draft with camera data but no photo still counts as empty. focalLength and sensorSize throw
 * until one of those setters has given them a value, while the other getters return null.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments.drafts

import app.capture.flow.CameraResolution
import app.capture.flow.FocalLength
import app.core.util.geometry.GravityOrientation
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.WhitePageCapture
import java.io.Serializable

/**
 * A white page photo being edited, before its page is found and it becomes a [WhitePageCapture]:
 * the photo with the camera and sensor data read when it was taken.
 */
class WhitePageDraft : Serializable {
    /**
     * A null path is what makes the draft empty, through both forms of isEmpty.
     */
    private var mainPhoto: String? = null
    private var maxCameraResolution: CameraResolution? = null
    private var focalLength: FocalLength? = null
    private var sensorSize: FocalLength? = null
    private var gravity: GravityOrientation? = null
    private var gyroscope: GravityOrientation? = null

    /**
     * The property getter and the function would both compile to isEmpty() on the JVM, so the
     * getter is renamed to keep both callable. Both read the photo only.
     */
    @get:JvmName("isEmptyProperty")
    val isEmpty: Boolean
        get() = mainPhoto == null

    fun isEmpty(): Boolean = mainPhoto == null

    fun mainPhoto(): String? = mainPhoto

    fun setPhoto(photo: String?) {
        mainPhoto = photo
    }

    fun maxCameraResolution(): CameraResolution? = maxCameraResolution

    /**
     * Focal length of the camera; throws when no photo was taken yet.
     */
    fun focalLength(): FocalLength = focalLength ?: throw IllegalStateException("The draft has no camera data")

    /**
     * Throws in the same way as focalLength when no sensor size has been set.
     */
    fun sensorSize(): FocalLength = sensorSize ?: throw IllegalStateException("The draft has no camera data")

    fun gravity(): GravityOrientation? = gravity

    fun gyroscope(): GravityOrientation? = gyroscope

    /**
     * Each value is replaced outright, so passing null clears it, and focalLength() and
     * sensorSize() then throw again.
     */
    fun setCameraInfo(maxCameraResolution: CameraResolution?, focalLength: FocalLength?, sensorSize: FocalLength?) {
        this.maxCameraResolution = maxCameraResolution
        this.focalLength = focalLength
        this.sensorSize = sensorSize
    }

    /**
     * Both readings are replaced together, so a null argument clears what was there before.
     */
    fun setSensorInfo(gravity: GravityOrientation?, gyroscope: GravityOrientation?) {
        this.gravity = gravity
        this.gyroscope = gyroscope
    }

    /**
     * Takes the photo and camera data of a saved [capture], to edit it again.
     */
    fun overrideWithCaptureData(capture: WhitePageCapture) {
        mainPhoto = capture.originalPhoto
        maxCameraResolution = capture.maxCameraResolution()
        focalLength = capture.focalLength()
        sensorSize = capture.sensorSize()
        gravity = capture.gravity
        gyroscope = capture.gyroscope
    }

    /**
     * Leaves the draft as it was when new: isEmpty is true, and focalLength() and sensorSize()
     * throw.
     */
    fun clear() {
        mainPhoto = null
        maxCameraResolution = null
        focalLength = null
        sensorSize = null
        gravity = null
        gyroscope = null
    }

    /**
     * Copies this draft into [target].
     */
    fun copyIn(target: WhitePageDraft) {
        // These are plain reference assignments, so the target shares the same CameraResolution,
        // FocalLength and GravityOrientation objects with this draft.
        target.mainPhoto = mainPhoto
        target.maxCameraResolution = maxCameraResolution
        target.focalLength = focalLength
        target.sensorSize = sensorSize
        target.gravity = gravity
        target.gyroscope = gyroscope
    }
}
