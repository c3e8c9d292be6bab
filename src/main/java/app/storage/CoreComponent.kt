package app.storage

/**
 * A component backed by a database whose work can be grouped in one transaction.
 */
interface CoreComponent {

    /**
     * Runs [block] inside one database transaction.
     */
    fun runInTransaction(block: () -> Unit)
}
