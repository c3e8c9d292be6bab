/*
 * Holds one catalog access entry, which sorts by name and then by user id.
 */
package app.catalog.access

import app.text.util.CommonUtils

data class CatalogAccess(val name: String, val photo: String?, val userId: String) : Comparable<CatalogAccess> {

    override fun compareTo(other: CatalogAccess): Int {
        val firstNameComparison = CommonUtils.compareStrings(name, other.name)
        // When the names compare equal, userId decides the order, so entries that share a name are
        // still ranked.
        return if (firstNameComparison == 0) {
            CommonUtils.compareStrings(userId, other.userId)
        } else {
            firstNameComparison
        }
    }
}
