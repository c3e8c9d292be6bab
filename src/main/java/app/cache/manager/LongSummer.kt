/*
 * Adds two Long values; overflow wraps, as ordinary Kotlin Long addition does.
 */
package app.cache.manager

import io.reactivex.rxjava3.functions.BiFunction

internal object LongSummer : BiFunction<Long, Long, Long> {
    override fun apply(t1: Long, t2: Long): Long = t1 + t2
}
