/*
 * Acts as an RxJava Function that maps the endpoint's untyped list to sorted CatalogAccess values.
 * Elements that are not TypedValues are dropped before mapping.
 */
package app.download

import app.catalog.access.CatalogAccess
import app.database.query.TypedValues
import io.reactivex.rxjava3.functions.Function

/**
 * Turns the rows of the catalog accesses endpoint (each a [TypedValues]: name, photo, user_id)
 * into the [CatalogAccess]es the splash screen offers, in their natural order. A row without a
 * user id is left out: nothing could be downloaded for it.
 */
object CatalogAccessMapping : Function<List<*>, List<CatalogAccess>> {
    /**
     * name falls back to empty text, while photo may stay null, and sorted relies on CatalogAccess
     * being Comparable. For example, rows A (user 1), B (no user) and C (user 3) give two
     * accesses.
     */
    override fun apply(rows: List<*>): List<CatalogAccess> =
        rows.filterIsInstance<TypedValues>()
            .mapNotNull { row ->
                row.getStringOrNull("user_id")?.let { userId ->
                    CatalogAccess(row.getStringOrEmpty("name"), row.getStringOrNull("photo"), userId)
                }
            }
            .sorted()
}
