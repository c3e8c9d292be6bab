/*
 * Sums Long counts pairwise, for use as a reduce step over the shade counts of chooser entries.
 */
package app.chooser.controller

import io.reactivex.rxjava3.functions.BiFunction

/**
 * Adds up the shade counts of the chooser's entries into one total.
 */
object CountReducer : BiFunction<Long, Long, Long> {
    /**
     * Plain addition: a sum past Long.MAX_VALUE wraps around to a negative value.
     */
    override fun apply(total: Long, count: Long): Long = total + count
}
