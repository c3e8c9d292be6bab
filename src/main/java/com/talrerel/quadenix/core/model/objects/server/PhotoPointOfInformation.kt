package com.talrerel.quadenix.core.model.objects.server

/**
 * A point of a trend photo (photo_points_of_information row) that opens a furniture.
 */
class PhotoPointOfInformation(
    val id: Int,
    val trendId: Int,
    val furnitureId: Int,
    val x: Int,
    val y: Int,
)
