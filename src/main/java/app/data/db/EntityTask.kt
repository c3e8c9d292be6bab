/*
 * Base for tasks holding a DataLayer; reset does nothing unless overridden.
 */
package app.data.db

abstract class EntityTask(val entity: DataLayer) {

    open fun reset() {
        // stub.
    }
}
