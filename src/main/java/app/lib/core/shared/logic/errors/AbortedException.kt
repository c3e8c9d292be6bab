/*
 * Unchecked, so it can cross stream and callback code without declarations; both constructors only
 * pass their arguments to RuntimeException.
 */
package app.lib.core.shared.logic.errors

/**
 * A download that was stopped on purpose; it is not retried.
 */
class AbortedException : RuntimeException {
    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
}
