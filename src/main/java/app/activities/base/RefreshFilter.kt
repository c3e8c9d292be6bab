/*
 * Example: matches(CART, false) with no kinds is false, and matches(CART, true) with no kinds is
 * true. matches(CART, false, BOOKMARKS, CART) is true by equality.
 */
package app.activities.base

/**
 * Tells a screen's refresh whether it concerns one kind of data. A refresh names the kinds that
 * changed; one that names none asks for everything, which only the callers that pass
 * `matchesEmpty` take as theirs.
 */
object RefreshFilter {

    fun <T> matches(kind: T, matchesEmpty: Boolean, vararg kinds: T?): Boolean =
        if (kinds.isEmpty()) matchesEmpty else kinds.any { it == kind }
}
