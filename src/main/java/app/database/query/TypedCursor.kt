/*
 * Cursor base that, on each advance, reads every column of the current row into rowValues using
 * the type declared for it in columnTypes. BIG_DECIMAL, DOUBLE, FLOAT and INT come from the
 * subclass's getBigDecimal. BOOLEAN, LONG, FILE and STRING read the underlying cursor through a
 * cast to SqliteRowCursor, so a subclass that is not one throws ClassCastException for those
 * columns.
 */
package app.database.query

import app.cache.sqlite.BaseSqliteHelper.SqliteRowCursor
import app.data.db.DbCursor
import java.io.File
import java.math.BigDecimal

abstract class TypedCursor(
    val columnTypes: Array<ColumnType>
) : DbCursor() {

    enum class ColumnType {
        BIG_DECIMAL,
        BOOLEAN,
        DOUBLE,
        FILE,
        FLOAT,
        INT,
        LONG,
        STRING
    }

    final override fun getColumnCount() = columnTypes.size

    override fun advance() {
        columnTypes.forEachIndexed { index, columnType ->
            rowValues[index] = when (columnType) {
                ColumnType.BIG_DECIMAL -> getBigDecimal(index)
                ColumnType.BOOLEAN -> {
                    // A SQL null stays null; otherwise any value above zero is true, so 2 gives
                    // true and 0 or -1 give false.
                    with(this as SqliteRowCursor) {
                        cursor.isNull(index).takeUnless { it }
                            ?.run { cursor.getLong(index) > 0 }
                    }
                }
                ColumnType.DOUBLE -> getBigDecimal(index)?.toDouble()
                // Null when the stored path is null or no file exists at it.
                ColumnType.FILE -> {
                    (this as SqliteRowCursor).cursor.getString(index)
                        ?.let(::File)
                        ?.takeIf(File::exists)
                }
                ColumnType.FLOAT -> getBigDecimal(index)?.toFloat()
                ColumnType.INT -> getBigDecimal(index)?.toInt()
                ColumnType.LONG -> {
                    with(this as SqliteRowCursor) {
                        cursor.isNull(index).takeUnless { it }
                            ?.run { cursor.getLong(index) }
                    }
                }
                ColumnType.STRING -> (this as SqliteRowCursor).cursor.getString(index)
                else -> throw IllegalArgumentException("Unsupported data type : $columnType")
            }
        }
    }

    // Value getters

    abstract fun getBigDecimal(index: Int): BigDecimal?
}
