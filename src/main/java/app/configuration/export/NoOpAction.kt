package app.configuration.export

import p1.b.a.e.a

/**
 * Shared completion action for streams where completion needs no handling.
 */
val NoOpAction = a {}
