package com.talrerel.quadenix.core.model.objects.server

/**
 * A point of a trend photo (photo_points_of_information row, columns in stored order) that opens
 * a furniture.
 */
class PhotoPointOfInformation(
    val id: Int,
    val x: Int,
    val y: Int,
    val furnitureId: Int,
    val trendId: Int,
)
