/*
 * Turns each StorageEntry into a new EntryLoader, which is the same mapping
 * ConfiguratorHolderMapper performs.
 */
package app.configurator.load

import com.talrerel.quadenix.core.storage.StorageEntry
import io.reactivex.rxjava3.functions.Function

internal object ConfiguratorMapper : Function<StorageEntry, EntryLoader> {
    override fun apply(entry: StorageEntry): EntryLoader {
        return EntryLoader(entry)
    }
}
