package shared.platform.app.storage.database.query.cursor.args.helpers

/**
 * Query argument lists of a single value, for the repository lookups that take a list of ids or
 * references.
 */
fun Long.toArgs(): List<Long> = listOf(this)

/** A list holding just this reference. */
fun String.toArgs(): List<String> = listOf(this)
