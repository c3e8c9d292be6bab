/*
 * Serializes transactions on an attached session with a reentrant lock. Only the outermost
 * runInTransaction call begins and ends the session; nested calls only move lockDepth.
 * attachDatabase must come first, because getDatabase throws while no session is attached.
 */
package app.core

import java.util.concurrent.locks.ReentrantLock

/**
 * A component that uses a Database.
 */
abstract class LockedDatabase : AppComponent {
    private val lock = ReentrantLock()

    private var database: DatabaseSession? = null
    private var lockDepth: Int = 0

    fun getDatabase(): DatabaseSession = database!!

    override fun attachDatabase(database: DatabaseSession) {
        this.database = database!!
    }

    /**
     * Handles a database transaction in a [java.util.concurrent.locks.ReentrantLock].
     */
    override fun runInTransaction(block: () -> Unit) {
        this.lock.lock()
        try {
            try {
                // holdCount is 1 only in the outermost call; a call nested inside block sees 2 or
                // more.
                if (this.lock.holdCount == 1) {
                    getDatabase()!!.beginSession()
                    this.lockDepth = 1
                } else {
                    this.lockDepth++
                }
                block()
                if (this.lock.holdCount == 1) {
                    if (this.lockDepth == 1) {
                        getDatabase()!!.endSession()
                    }
                } else {
                    this.lockDepth--
                }
            } finally {
                if (this.lock.holdCount == 1) {
                    getDatabase()!!.abortSession()
                }
            }
        } finally {
            // Runs even when block throws, so the lock is released.
            this.lock.unlock()
        }
    }
}
