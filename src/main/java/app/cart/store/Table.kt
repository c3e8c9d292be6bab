/*
 * Base for tables: subclasses create and drop their schema and share the store's database session
 * and transactions.
 */
package app.cart.store

import app.core.DatabaseSession
import app.data.db.DataLayer.DataType

/** Base class of the database tables. */
abstract class Table(val store: StorageDatabase, dataType: DataType?) {
    abstract fun createTables()
    abstract fun dropTables()

    /**
     * Read from the store on every access instead of being held.
     */
    val database: DatabaseSession
        get() = store.getDatabase()

    fun runInTransaction(tasks: () -> Unit) {
        store.runInTransaction(tasks)
    }
}
