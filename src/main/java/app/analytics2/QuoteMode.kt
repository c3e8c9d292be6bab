/*
 * Three constants that carry no data beyond their name and order.
 */
package app.analytics2

/**
 * How the server takes quotes: by part references and ids, by the uid of the project, or not at
 * all. [AppController.quoteEndpoint] names the endpoint from it.
 */
enum class QuoteMode {
    REF_BY_IDS,
    UID_BASED,
    UNSUPPORTED
}
