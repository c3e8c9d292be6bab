package app.cart.store

import app.database.query.QueryBuilder
import app.database.query.TypedCursor
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.configuration.accessory.ProjectData
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.views.project.ProjectRecapView
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers

internal class CartTable(store: StorageDatabase, dataType: DataType?) :
    Table(store, null) {
    companion object {
        /**
         * Build a [ProjectRecapView] using a current DB cursor.
         *
         *  This method will not try to close DB cursor and will only read its data and :
         *
         *  *  Try to find the cached [Project] with the ID provided by the cursor.
         *
         *  *  If the project is not cached, then the project data will be used to get it. Project will be saved in cache.
         *
         *  *  If no project is found, then this method will return null.
         *
         *  *  **Project** will be used to get its configuration by ID ( provided by cursor too! ).
         *
         *  *  If no Configuration is found, then this method will return null.
         *
         *  *  The cursor gives the cart id and the quantity of the created view.
         *
         *  Cursor columns: _id (0), similarity_hashcode (1), configuration_id (2), quantity (3), linked_project (4).
         */
        fun readRecapView(
            cartTable: CartTable,
            cursor: TypedCursor,
            projectCache: MutableMap<Long, Project>
        ): ProjectRecapView? {
            // A null column reads as zero, which is then looked up like any other project id.
            val projectId: Long = cursor.getLongOrZero(4)
            val project =
                if (projectCache.containsKey(projectId)) {
                    // Only found projects are cached, so a missing project is looked up again on
                    // each row that names it.
                    projectCache[projectId]!!
                } else {
                        (DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData)
                            .getProjectById(cursor.getLongOrZero(4))
                         .also {
                            if (it != null) {
                                projectCache[projectId] = it
                            }
                        }
                }
            var recapView: ProjectRecapView? = null
            if (project != null) {
                val configuration: Configuration? =
                    project.getConfigurationByDBId(
                        cursor.getLongOrZero(2))
                if (configuration != null) {
                    // The view takes the cart row id and quantity, not values from the
                    // configuration.
                    recapView = ProjectRecapView.classicUsage(configuration, project)
                    recapView.id = cursor.getLongOrZero(0)
                    recapView.quantity = cursor.getIntOrZero(3)
                }
            }
            return recapView
        }
    }

    /**
     * Cart rows cascade away when their configuration or project row is deleted.
     */
    override fun createTables() {
        database.execSQL(
            "CREATE TABLE cart (" + "_id INTEGER PRIMARY KEY," + "similarity_hashcode INTEGER," + "configuration_id INTEGER," + "quantity INTEGER," + "linked_project INTEGER," + " FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE," + " FOREIGN KEY (linked_project) REFERENCES project (_id) ON DELETE CASCADE" + " )"
        )
        database.execSQL(
            "CREATE INDEX cart_configuration_id_idx ON cart(configuration_id ASC)"
        )
        database.execSQL(
            "CREATE INDEX cart_similarity_hashcode_idx ON cart(similarity_hashcode ASC)"
        )
    }

    override fun dropTables() {
        database.execSQL("DROP TABLE IF EXISTS " + "cart")
    }

    /**
     * Reads the ids of all cart entries and deletes them.
     */
    fun deleteAllEntries(): Completable {
        // Ids are read synchronously here; only the deletion runs when the returned Completable is
        // subscribed.
        val list: MutableList<Long> = ArrayList()
        val cursor: TypedCursor =
            database.queryRows(
                QueryBuilder(30).apply {
                    selectColumns("cart", true, "_id")
                    fromTables("cart")
                }.toString(), TypedCursor.ColumnType.LONG
            )
        cursor.use {
            while (cursor.moveToNext()) {
                list.add(cursor.getLongOrZero(0))
            }
        }
        return deleteCartEntries(list)
    }

    /**
     * Deletes the given cart entries, then hands the hidden projects no longer linked to the cart to the project data.
     */
    fun deleteCartEntries(cartEntryIds: MutableList<Long>): Completable {
        return Completable.fromAction(object : Action {
            override fun run() {
                // The linked projects must be read before the rows are removed, or the links are
                // lost.
                val projectIds = ArrayList<Long>()
                val cursor: TypedCursor =
                    database.queryRows(
                        QueryBuilder(50).apply {
                            selectColumns("cart", true, "linked_project")
                            fromTables("cart")
                            whereIn("cart", "_id", cartEntryIds)
                        }.toString(), TypedCursor.ColumnType.LONG
                    )
                cursor.use {
                    while (cursor.moveToNext()) {
                        projectIds.add(cursor.getLongOrZero(0))
                    }
                }
                // The cart entries are removed here, inside a transaction.
                runInTransaction {
                    database.deleteRows(
                        "cart",
                         QueryBuilder.inClause(
                             "cart", "_id", cartEntryIds
                         )
                    )
                }
                // Keeps only invisible projects that are not the hidden main project and that no
                // cart row references any more.
                val hiddenProjectIds = ArrayList<Long>()
                val hiddenProjectCursor =
                    database.queryRows(
                             QueryBuilder(50).apply {
                                selectColumns("project", true, "_id")
                                fromTables("project")
                                whereIn("project", "_id", projectIds)
                                whereBoolean("project", "is_visible", false)
                                whereBoolean("project", "is_hidden_main_project", false)
                                whereNotExists(QueryBuilder(30).apply {
                                        selectColumns("cart", false, "_id")
                                        fromTables("cart")
                                        whereEqualsColumn("cart", "linked_project",  "project", "_id")
                                    }
                                 )
                            }.toString(), TypedCursor.ColumnType.LONG)
                hiddenProjectCursor.use {
                    while (hiddenProjectCursor.moveToNext()) {
                        hiddenProjectIds.add(hiddenProjectCursor.getLongOrZero(0))
                    }
                }
                (DataLayer.instance!!.get(DataType.PROJECTS)
                        as ProjectData
                        ).deleteProjects(hiddenProjectIds)

            }
        }).subscribeOn(Schedulers.computation())
    }
}
