/*
 * Zip combiner, shared as one stateless object, that pairs a table's ids with its last update date
 * in the shape RemovedIdsRequest takes.
 */
package app.lib.core.shared.logic.download

import com.talrerel.quadenix.core.utils.ValuePair
import io.reactivex.rxjava3.functions.BiFunction

/**
 * Puts the ids held in a cache table and its last update date together for the removed-ids call.
 */
object PairZipper : BiFunction<List<Long>, Long, ValuePair<List<Long>, Long>> {
    override fun apply(ids: List<Long>, lastUpdateDate: Long): ValuePair<List<Long>, Long> = ValuePair(ids, lastUpdateDate)
}
