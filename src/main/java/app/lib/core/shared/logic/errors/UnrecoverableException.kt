/*
 * Unchecked failure that can carry a cause; the two-argument constructor accepts null for either,
 * as RuntimeException does.
 */
package app.lib.core.shared.logic.errors

/**
 * A failure that trying again cannot mend (bad data, a refused account); it is not retried.
 */
class UnrecoverableException : RuntimeException {
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String?, cause: Throwable?) : super(detailMessage, cause)
}
