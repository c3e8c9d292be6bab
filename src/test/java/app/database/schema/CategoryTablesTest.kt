package app.database.schema

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The category index statements run on SQLite and index the columns they name. */
@RunWith(RobolectricTestRunner::class)
class CategoryTablesTest {

    @Test
    fun indexesAreCreatedOnTheirColumns() {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE categories (_id INTEGER PRIMARY KEY, parent_id INTEGER, catalog_id INTEGER, main_category INTEGER)")
        listOf(
            CategoryTables.categoriesParentQuery,
            CategoryTables.categoriesCatalogQuery,
            CategoryTables.categoriesMainCategoryQuery
        ).forEach(db::execSQL)
        val columns = mutableListOf<String>()
        db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND tbl_name = 'categories'", null).use { indexes ->
            while (indexes.moveToNext()) {
                db.rawQuery("PRAGMA index_info(${indexes.getString(0)})", null).use { info ->
                    while (info.moveToNext()) columns += info.getString(2)
                }
            }
        }
        assertEquals(listOf("catalog_id", "main_category", "parent_id"), columns.sorted())
    }
}
