/*
 * Serves as the base for the JSON providers' cursors: subclasses supply fillRows to build
 * column-indexed maps and bindRow to copy one map into rowValues.
 */
package app.export.json

import app.data.db.DbCursor

// Rows are built once on creation and bound one at a time as the cursor moves forward.
abstract class JsonRowCursor : DbCursor() {

    val rows: MutableList<Map<Int, Any?>> = mutableListOf<Map<Int, Any?>>().apply {
        fillRows(this)
    }

    var rowIndex: Int = -1

    override fun getColumnCount(): Int {
        return rows.lastOrNull()?.size ?: 0
    }

    /**
     * The increment comes first, so the first call moves rowIndex from -1 to row 0; calling
     * advance before this would index -1.
     */
    override fun hasNextRow(): Boolean {
        return ++rowIndex < rows.size
    }

    override fun advance() {
        bindRow(this, rows[rowIndex])
    }

    override fun close() {
        rows.clear()
        rowIndex = -1
    }

    abstract fun fillRows(result: MutableList<Map<Int, Any?>>)

    abstract fun bindRow(cursor: JsonRowCursor, input: Map<Int, Any?>)

    /**
     * A value of another type throws ClassCastException, while null passes.
     */
    fun long(i: Int, o: Any?) {
        rowValues[i] = o as Long?
    }

    fun string(i: Int, o: Any?) {
        rowValues[i] = o as String?
    }

    fun float(i: Int, o: Any?) {
        rowValues[i] = o as Float?
    }

}
