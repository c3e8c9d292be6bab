/*
 * Stores a device photo with the camera pose and sensor data needed to draw 3D over it. The
 * editable pose starts equal to the original pose, and resetToOriginalCamera assigns the originals
 * back. Subclasses give the type, the 3D mode and a copy, building it with copyBaseInto. Equality
 * uses the stored id, the type and the photos, and the companion derives file paths for corrected
 * and temporary photos.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments.captures

import app.capture.flow.CameraResolution
import app.capture.flow.FocalLength
import app.core.util.geometry.GravityOrientation
import com.talrerel.quadenix.core.model.enums.enums_3d.Mode3d
import java.io.File
import java.io.Serializable
import java.util.Date
import java.util.UUID

/**
 * A photo taken on the device with the pose of the camera that took it, so the 3D scene can be
 * drawn over it. [originalPhoto] is the photo as taken and [photo] the corrected one (straightened
 * verticals), when there is one. [cameraPosition], [cameraDirection] and [cameraUp] can be edited;
 * the original values keep the estimated pose.
 */
abstract class BaseCapture : Capture, Serializable {
    /**
     * Row id in the local database, -1 when not stored.
     */
    @get:JvmName("idValue")
    var id: Long = -1L

    /**
     * Set at construction, and carried over unchanged by copyBaseInto.
     */
    var createdAt: Date = Date()
    var originalPhoto: String? = null
    var photo: String? = null

    /**
     * A photo this capture no longer uses, to delete once the capture is saved.
     */
    var photoToDelete: String? = null

    /**
     * Vertical field of view of the camera, in degrees.
     */
    @set:JvmName("fovValue")
    var fov: Float = DEFAULT_FOV

    /**
     * The default pose is at the origin, looking along -Z with +Y up.
     */
    var cameraPosition: GravityOrientation = GravityOrientation(0f, 0f, 0f)
    var cameraDirection: GravityOrientation = GravityOrientation(0f, 0f, -1f)
    var cameraUp: GravityOrientation = GravityOrientation(0f, 1f, 0f)
    /**
     * The originals start as the same objects as the current pose fields.
     */
    var originalCameraPosition: GravityOrientation = cameraPosition
    var originalCameraDirection: GravityOrientation = cameraDirection
    var originalCameraUp: GravityOrientation = cameraUp

    /**
     * Sensor readings when the photo was taken.
     */
    var gravity: GravityOrientation? = null
    var gyroscope: GravityOrientation? = null

    private var maxCameraResolution: CameraResolution? = null
    private var focalLength: FocalLength? = null
    private var sensorSize: FocalLength? = null

    /**
     * Lines drawn by the user on the photo, as stored in the lines column.
     */
    private var lines: String? = null

    /**
     * Both fields null, so isValid is false until a mask is set.
     */
    private var mask: Mask = Mask(null, null)

    abstract fun type(): CaptureType

    /**
     * The 3D mode that shows this kind of capture.
     */
    abstract fun associated3dMode(): Mode3d

    /**
     * A copy to edit without changing this capture.
     */
    abstract fun copy(): BaseCapture

    /**
     * The id property's getter is renamed idValue on the JVM, so it does not clash with this id()
     * override.
     */
    override fun id(): Long = id

    /**
     * Prefers the corrected photo and falls back to the original.
     */
    override fun photoToDisplay(): String? = photo ?: originalPhoto

    /**
     * The fov property's setter is renamed fovValue on the JVM, so it does not clash with this
     * function.
     */
    fun setFov(fov: Float) {
        this.fov = fov
    }

    fun lines(): String? = lines

    fun setLines(lines: String?) {
        this.lines = lines
    }

    fun mask(): Mask = mask

    fun setMask(mask: Mask) {
        this.mask = mask
    }

    fun maxCameraResolution(): CameraResolution? = maxCameraResolution

    fun focalLength(): FocalLength? = focalLength

    fun sensorSize(): FocalLength? = sensorSize

    /**
     * Sets all three values together, so any argument passed null clears that value.
     */
    fun setCameraInfo(maxCameraResolution: CameraResolution?, focalLength: FocalLength?, sensorSize: FocalLength?) {
        this.maxCameraResolution = maxCameraResolution
        this.focalLength = focalLength
        this.sensorSize = sensorSize
    }

    fun setSensorInfo(gravity: GravityOrientation?, gyroscope: GravityOrientation?) {
        this.gravity = gravity
        this.gyroscope = gyroscope
    }

    /**
     * Copies the fields of this capture into [copy]; used by the copies of the subclasses.
     */
    protected fun copyBaseInto(copy: BaseCapture) {
        // Fields are assigned by reference, so the copy shares the pose, sensor and camera objects
        // with this capture.
        copy.id = id
        copy.createdAt = createdAt
        copy.originalPhoto = originalPhoto
        copy.photo = photo
        copy.photoToDelete = photoToDelete
        copy.fov = fov
        copy.cameraPosition = cameraPosition
        copy.cameraDirection = cameraDirection
        copy.cameraUp = cameraUp
        copy.originalCameraPosition = originalCameraPosition
        copy.originalCameraDirection = originalCameraDirection
        copy.originalCameraUp = originalCameraUp
        copy.gravity = gravity
        copy.gyroscope = gyroscope
        copy.maxCameraResolution = maxCameraResolution
        copy.focalLength = focalLength
        copy.sensorSize = sensorSize
        copy.lines = lines
        copy.mask = mask
    }

    /**
     * Two captures are the same capture when they have the same id and photos; an unsaved
     * capture (id -1) is only equal to itself.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Captures of different types are never equal, even with the same id.
        if (other !is BaseCapture || other.type() != type()) return false
        // For example, two captures with id 5 and the same two photo paths are equal. With a
        // different corrected photo they are not. Any capture with id -1 is equal only to itself.
        return id >= 0 && id == other.id && originalPhoto == other.originalPhoto && photo == other.photo
    }

    /**
     * Saved captures hash by id and type, unsaved ones by identity, so equal captures always share
     * a hash.
     */
    override fun hashCode(): Int = if (id >= 0) (31 * id.hashCode() + type().hashCode()) else System.identityHashCode(this)

    /**
     * Kinds of captures, each in its own table.
     */
    enum class CaptureType {
        USER,
        WHITEPAGE,
    }

    /**
     * Mask drawn over the photo to hide parts of it: [maskAsImage] is the path of the mask image,
     * [maskAsString] the mask as the 3D engine reads it.
     */
    data class Mask(val maskAsImage: String?, val maskAsString: String?) : Serializable {
        /**
         * True when the mask image exists on the disk.
         */
        fun isValid(): Boolean = maskAsImage != null && File(maskAsImage).exists()
    }

    companion object {
        /**
         * Field of view used when the camera gives none.
         */
        const val DEFAULT_FOV = 40f

        private const val CORRECTED_SUFFIX = "_corrected"
        private const val TEMPORARY_SUFFIX = "_tmp"

        /**
         * A new unique name for a capture photo.
         */
        @JvmStatic
        fun captureFileName(): String = "capture_" + UUID.randomUUID().toString() + ".jpg"

        /**
         * Path of the corrected photo made from the photo at [path], beside it.
         */
        @JvmStatic
        fun correctedCapturePath(path: String?): String = derivedPath(path, CORRECTED_SUFFIX)

        /**
         * Path of the temporary file the native processing writes for the photo at [path].
         */
        @JvmStatic
        fun temporaryCapturePath(path: String?): String = derivedPath(path, TEMPORARY_SUFFIX)

        private fun derivedPath(path: String?, suffix: String): String {
            val source = File(path ?: throw IllegalArgumentException("A capture path is needed"))
            val name = source.name
            val dot = name.lastIndexOf('.')
            // The suffix goes before the extension, and a path already derived keeps its name.
            val base = if (dot > 0) name.substring(0, dot) else name
            val extension = if (dot > 0) name.substring(dot) else ""
            // For example, "capture_x.jpg" gives "capture_x_corrected.jpg", and that path gives
            // itself again. A name with no dot, or only a leading one, gets the suffix at its end.
            // A null parent directory leaves just the file name.
            val derivedBase = if (base.endsWith(suffix)) base else base + suffix
            return File(source.parentFile, derivedBase + extension).path
        }
    }

    // Added for the captures' camera reset (app.capture.flow.CaptureCameraReset).
    /** Puts the camera back to the pose the capture was taken with. */
    fun resetToOriginalCamera() {
        // Assigns the original objects back, so the current and original fields share them
        // afterwards.
        cameraPosition = originalCameraPosition
        cameraDirection = originalCameraDirection
        cameraUp = originalCameraUp
    }
}
