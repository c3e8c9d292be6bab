package com.talrerel.quadenix.core.storage

/**
 * A file of the catalog to download: the document it belongs to, its server URL, the local path it
 * is written to and its size in bytes.
 */
class StorageEntry(val documentId: Long, val url: String, val path: String, val size: Long)
