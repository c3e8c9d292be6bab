/*
 * Declares theme reads for one dressing: a search narrowed by uid, config choice, ShadeSearch
 * output and default flag, where ThemeRequestType picks a count, ids or full rows; plus price
 * rows, and reads and clears of linked themes.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch

/**
 * Queries on the cached dressing themes.
 */
interface ThemeSource {
    fun getThemesWithLinks(): DbCursor
    fun clearLinkedThemes()
    fun searchThemes(_uid: Long?, themeConfigChoice: String?, dressingId: Long, search: ShadeSearch.ShadeSearchOutput, isDefault: Boolean, requestType: ThemeSource.ThemeRequestType, sortingOrder: SortingOrder ): DbCursor
    fun getPriceRows(dressingId: Long): DbCursor

    /**
     * How much of each theme a search reads.
     */
    enum class ThemeRequestType {
        COUNT_ONLY,
        FULL_INFO,
        IDS_ONLY,
        ID_ONLY
    }
}
