/*
 * An information point of a catalog, with a name, a description and an x position. photos()
 * returns the stored mutable list itself, so changes a caller makes reach the point.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * A point of information of a catalog (points_of_information row), shown in the 3D view.
 */
class PointOfInformation(
    val id: Long,
    val name: String,
    val description: String,
    val x: Int,
    private val photos: MutableList<Photo>,
) {
    fun photos(): MutableList<Photo> = photos
}
