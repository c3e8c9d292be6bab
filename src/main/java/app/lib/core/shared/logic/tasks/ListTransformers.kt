/*
 * Deduplicates download lists by local path and keeps the set-aside duplicates in a process-wide
 * map until the download listener claims them. The list transformer fills the map as each list
 * passes, and entriesSharing drains one path's entry, so each group is handed out at most once.
 */
package app.lib.core.shared.logic.tasks

import com.talrerel.quadenix.core.storage.StorageEntry
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import org.reactivestreams.Publisher
import java.util.concurrent.ConcurrentHashMap

/**
 * Steps over the lists of files to download.
 */
object ListTransformers {

    /**
     * The documents whose file is another document's (same local path), by that path: the file is
     * downloaded once, for the first document, and these count as downloaded with it.
     */
    private val sharedFiles: MutableMap<String, List<StorageEntry>> = ConcurrentHashMap()

    /** The documents that share the file written to [path], handed out once. */
    fun entriesSharing(path: String): List<StorageEntry> = sharedFiles.remove(path) ?: emptyList()

    /**
     * Emits the files of each list one by one, each local path once: documents that share a file
     * download it once (the others are kept for [entriesSharing]), the smallest files first so the
     * progress moves early.
     */
    class OptimizedListTransformer : FlowableTransformer<List<StorageEntry>, StorageEntry> {
        // Example: [a(path p, size 5), b(p, 5), c(q, 2)] groups to p→[a, b] and q→[c]; b is stored
        // under p, and the emitted order is c, then a. A later list with the same path overwrites
        // the stored group, and equal sizes keep their first-seen order.
        override fun apply(upstream: Flowable<List<StorageEntry>>): Publisher<StorageEntry> =
            upstream.concatMapIterable { entries ->
                entries.groupBy { it.path }.values.map { sharing ->
                    if (sharing.size > 1) sharedFiles[sharing[0].path] = sharing.drop(1)
                    sharing[0]
                }.sortedBy { it.size }
            }
    }
}
