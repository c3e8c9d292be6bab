/*
 * Holds a documents row as read, together with its local download state. directory() maps the
 * stored empty string to null and returns any other value unchanged. pathOrUrl() uses the local
 * path only when the document is downloaded and has one. A downloaded document without a local
 * path falls back to the URL, which can itself be null.
 */
package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.documents.FileableType

/**
 * A document of the server (documents row): a file attached to an object (its fileable), that
 * the cache downloads into a directory.
 */
class Document(
    private val dbId: Long,
    private val serverId: Long,
    private val url: String?,
    private val fileType: String,
    private val fileableType: FileableType?,
    private val fileableId: Long,
    private val size: Long,
    private val modifiedDate: Long,
    private val directory: String,
    /** Whether the file is in the local cache. */
    val isDownloaded: Boolean,
    /** Local file path, once downloaded. */
    val localPath: String? = null,
) : java.io.Serializable {
    fun dbId(): Long = dbId

    fun serverId(): Long = serverId

    fun url(): String? = url

    fun fileType(): String = fileType

    fun fileableType(): FileableType? = fileableType

    fun fileableId(): Long = fileableId

    fun size(): Long = size

    fun modifiedDate(): Long = modifiedDate

    /** The cache's subdirectory of the file; null for a file kept at the cache's top (stored as ""). */
    fun directory(): String? = directory.ifEmpty { null }

    /** The local path when downloaded, else the server URL. */
    fun pathOrUrl(): String? = if (isDownloaded && localPath != null) localPath else url
}
