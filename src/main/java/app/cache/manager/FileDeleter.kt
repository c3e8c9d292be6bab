/*
 * Maps a file to 1 when it existed and was deleted, otherwise 0.
 */
package app.cache.manager

import io.reactivex.rxjava3.functions.Function
import java.io.File

internal object FileDeleter : Function<File, Long> {
    override fun apply(t: File): Long = if (t.exists() && t.delete()) 1 else 0
}
