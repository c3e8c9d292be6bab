/*
 * Reads a long from a cursor row: column 20 for variant 0 and column 19 for variant 1, shared as
 * two ready instances.
 */
package app.catalog.tasks

import app.data.db.DbCursor
import app.core.base.data.util.function.Function

internal class AssemblyLocationColumnGetter<T, R>(val variant: Int) : Function<DbCursor, Long> {

    override fun call(o: DbCursor): Long = when (variant) {
        0 -> o.getLongOrZero(20)
        1 -> o.getLongOrZero(19)
        else -> throw NullPointerException()
    }
    companion object {
        val COLUMN_20 = AssemblyLocationColumnGetter<Any, Any>(0)
        val COLUMN_19 = AssemblyLocationColumnGetter<Any, Any>(1)
    }
}
