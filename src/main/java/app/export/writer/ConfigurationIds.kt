/*
 * Holds only a mutable counter starting at 1; the writers read and advance it themselves.
 */
package app.export.writer

/**
 * The ids a project export gives its configurations: the exported copy has no ids of its own, so
 * every writer of one export draws the next id from the same [counter], starting at 1.
 */
open class ConfigurationIds {
    var counter: Long = 1
}
