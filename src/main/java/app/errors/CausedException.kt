/*
 * Unchecked exception built from a message alone or from a message with an optional cause.
 */
package app.errors

class CausedException : RuntimeException {
    constructor(message: String?) : super(message)
    constructor(detailMessage: String, cause: Throwable?) : super(detailMessage, cause)
}
