/*
 * Reads a long from a cursor row: column 12 for variant 0 and column 11 for variant 1, shared as
 * two ready instances.
 */
package app.catalog.tasks

import app.data.db.DbCursor
import app.core.base.data.util.function.Function

internal class ZoneColumnGetter<T, R>(val variant: Int) : Function<DbCursor, Long> {

    override fun call(o: DbCursor): Long = when (variant) {
        0 -> o.getLongOrZero(12)
        1 -> o.getLongOrZero(11)
        else -> throw NullPointerException()
    }
    companion object {
        val COLUMN_12 = ZoneColumnGetter<Any, Any>(0)
        val COLUMN_11 = ZoneColumnGetter<Any, Any>(1)
    }
}
