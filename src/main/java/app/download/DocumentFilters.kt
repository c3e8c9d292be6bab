/*
 * Translates a LoadDepth into the two filter sets that the documents store expects.
 * hasFilesToDownload then uses those sets to ask whether any document remains to fetch.
 */
package app.download

import app.configuration.bridge.LoadDepth
import app.core.ComponentAccess
import app.documents.cache.DocumentCache

/**
 * Which documents a download depth brings, as the documents cache filters them: file types, and
 * for photos the kinds of objects whose photos come; an empty set filters nothing.
 * REQUIRED brings the 3D files (those kept in subdirectories), REQUIRED_WITH_PHOTOS adds every
 * photo, REQUIRED_WITH_MINIMAL_DATA only the photos of catalogs and categories, ALL everything.
 */
internal object DocumentFilters {

    /**
     * The when covers every LoadDepth, so adding a new depth will not compile until it is given
     * file types here.
     */
    fun fileTypes(depth: LoadDepth): Set<String> = when (depth) {
        LoadDepth.ALL -> emptySet()
        LoadDepth.REQUIRED -> DocumentCache.SUBDIRECTORIES.toSet()
        // Both depths get the same file types. They differ only in photoFileableTypes, which
        // narrows the photos of MINIMAL_DATA to catalogs and categories.
        LoadDepth.REQUIRED_WITH_PHOTOS, LoadDepth.REQUIRED_WITH_MINIMAL_DATA -> DocumentCache.SUBDIRECTORIES.toSet() + "photo"
    }

    /**
     * Every other depth gets an empty set, so photos of every kind pass whenever photo is among
     * the file types.
     */
    fun photoFileableTypes(depth: LoadDepth): Set<String> =
        if (depth == LoadDepth.REQUIRED_WITH_MINIMAL_DATA) setOf("catalog", "category") else emptySet()
}

/**
 * Whether documents of [depth] are still to download; a silent check leaves out those marked
 * ignored.
 */
fun DownloadManager.hasFilesToDownload(depth: LoadDepth, silently: Boolean): Boolean =
    ComponentAccess.instance!!.store.documents()
        .queryDownloadable(DocumentFilters.fileTypes(depth), DocumentFilters.photoFileableTypes(depth), silently)
        .use { cursor -> cursor.moveToNext() && cursor.getLongOrZero(0) > 0L }
