/*
 * Copies its identity fields from a VideoTempData when built, so the holder can be refilled for
 * the next row without changing videos already made. photo and file are set afterwards and stay
 * null until then, which makes both path getters return null. Videos order by position, and ties
 * are broken by name.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * A video of a furniture (videos row), with its poster photo and video file once the documents
 * are read.
 */
class Video(data: VideoTempData) : Comparable<Video>, java.io.Serializable {
    val id: Long = data.id
    val catalog: Catalog? = data.catalog
    val name: String = data.name
    val reference: String = data.reference
    val position: Long = data.position

    /** Poster photo of the video. */
    var photo: Photo? = null

    /** The video file. */
    var file: Document? = null

    /**
     * Null when no photo is attached yet, or when the photo gives no document or no path.
     */
    fun photoPathOrUrl(): String? = photo?.asDocument()?.pathOrUrl()

    fun videoPathOrUrl(): String? = file?.pathOrUrl()

    // For VideoAdapter (its list items are ordered by their video).
    /** Videos are listed by their position, then by name. */
    override fun compareTo(other: Video): Int =
        position.compareTo(other.position).takeIf { it != 0 } ?: name.compareTo(other.name)

    /**
     * Mutable holder the mapper fills from a row, reused from row to row.
     */
    class VideoTempData {
        var id: Long = 0L
        var catalog: Catalog? = null
        var name: String = ""
        var reference: String = ""
        var position: Long = 0L
    }
}
