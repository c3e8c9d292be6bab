/*
 * Keeps companies in memory, by id.
 */
package app.data.db

import com.talrerel.quadenix.core.model.objects.server.Company

/**
 * The companies read from the catalog cache, by id; a company read again replaces the one kept.
 */
class CompanyRepository {

    /**
     * Keyed by company id, so it holds at most one company per id.
     */
    private val companies = HashMap<Int, Company>()

    fun add(company: Company) {
        // A later add with the same id replaces the earlier company.
        companies[company.id] = company
    }
}
