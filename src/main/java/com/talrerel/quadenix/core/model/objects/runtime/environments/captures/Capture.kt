/*
 * Gives every capture kind the same read-only face: a numeric id and the path of the photo to
 * show, which is null while the capture has none.
 */
package com.talrerel.quadenix.core.model.objects.runtime.environments.captures

/**
 * A photo of a real place the furnitures are shown on: taken by the user ([BaseCapture]) or
 * served by the catalog server (ServerCapture).
 */
interface Capture {
    fun id(): Long

    /**
     * Path of the photo to show, or null when the capture has none yet.
     */
    fun photoToDisplay(): String?
}
