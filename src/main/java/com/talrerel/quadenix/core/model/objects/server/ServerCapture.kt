/*
 * A server capture built from a holder row. The camera position, rotation, focal length, sensor
 * height and photo are fixed at construction, along with a name and catalog, so the capture can be
 * listed among a category's children. The picture shown behind the 3D scene, which is also the
 * list's main photo, is the downloaded file path of that photo rather than its url. It is null
 * when the capture has no photo.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.category_child.ChildType
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.Capture

/**
 * A capture made on the server (server_captures row): a room photo with the camera that took it.
 */
class ServerCapture(data: ServerCaptureTempData) : Capture, CategoryChild {
    private val id: Long = data.id
    /**
     * The arrays are taken by reference from the holder, not copied, so writing into the holder's
     * arrays afterwards also changes this capture.
     */
    private val position: FloatArray? = data.position
    private val rotation: FloatArray? = data.rotation
    private val focalLength: Float? = data.focalLength
    private val sensorHeight: Float? = data.sensorHeight
    private val photo: Photo? = data.photoToDisplay

    /** Whether the capture has nothing to show. */
    val isEmpty: Boolean = data.photoToDisplay == null

    fun position(): FloatArray? = position

    fun rotation(): FloatArray? = rotation

    fun focalLength(): Float? = focalLength

    fun sensorHeight(): Float? = sensorHeight

    override fun id(): Long = id

    fun photo(): Photo? = photo

    /**
     * Path of the photo shown behind the 3D scene, where the catalog's download puts it (the 3D
     * view reads files, not addresses).
     */
    override fun photoToDisplay(): String? = photo?.asDocument()?.let { Model.files().fileNoDownload(it) }

    /**
     * Mutable holder the capture reader fills from a row.
     */
    class ServerCaptureTempData {
        var id: Long = 0L
        var position: FloatArray? = null
        var rotation: FloatArray? = null
        var focalLength: Float? = null
        var sensorHeight: Float? = null
        var photoToDisplay: Photo? = null

        // For the catalog's lists, which show captures among a category's furniture.
        var name: String = ""
        var catalog: Catalog? = null
    }

    // For the catalog's lists (CatalogCategoryChildFragment): a capture is listed under its
    // categories like a furniture.
    private val name: String = data.name
    /**
     * This is null when the reader left the holder's catalog unset. catalog() then throws a
     * NullPointerException, so listed captures need the catalog set.
     */
    private val catalog: Catalog? = data.catalog

    override fun type(): ChildType = ChildType.CAPTURE

    override fun name(): String = name

    /** The catalog serving the capture; read with the capture's row, so set for listed captures. */
    override fun catalog(): Catalog = catalog!!

    /**
     * This is the same file path as photoToDisplay, so a list shows the local file.
     */
    override fun mainPhoto(): String? = photoToDisplay()

    /** Captures sort by name among the children of a category. */
    override fun compareTo(other: CategoryChild): Int = name.compareTo(other.name())
}
