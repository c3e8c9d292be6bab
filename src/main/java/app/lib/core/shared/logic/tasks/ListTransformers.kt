package app.lib.core.shared.logic.tasks

import com.talrerel.quadenix.core.storage.StorageEntry
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableTransformer
import org.reactivestreams.Publisher

/**
 * Steps over the lists of files to download.
 */
object ListTransformers {

    /**
     * Emits the files of each list one by one, each local path once: documents that share a file
     * download it once, the smallest files first so the progress moves early.
     */
    class OptimizedListTransformer : FlowableTransformer<List<StorageEntry>, StorageEntry> {
        override fun apply(upstream: Flowable<List<StorageEntry>>): Publisher<StorageEntry> =
            upstream.concatMapIterable { entries -> entries.distinctBy { it.path }.sortedBy { it.size } }
    }
}
