/*
 * Reads and writes project rows, their links to config items in project_config_relationship, and
 * the files that belong to them on disk. Searches with predefined fields run in two phases: each
 * field's matches are unioned into TempProjectTagLinks, tagged with that field's index, and the
 * main query then keeps projects that appear there often enough. That table is cleared and
 * refilled on every filtered search, so it holds only the latest search's matches. Deletion
 * collects capture and photo files first, deletes the row inside a transaction, then removes the
 * files.
 */
package app.cart.store

import app.configuration.bridge.DateFormats
import app.core.sql.TempProjectTagIndexes
import app.core.sql.schema.ProjectDeleteTrigger
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.documents.cache.DocumentCache
import app.storage.repo.ProjectStore
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.DirectoryType
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting
import com.talrerel.quadenix.core.model.enums.project.SearchField
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.ItemSorting
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects.ProjectSearch
import java.io.File
import java.util.Date

/**
 * Project data access.
 */
class ProjectRepository(database: StorageDatabase, dataLayer: DataLayer.DataType) :
	Table(database, dataLayer), ProjectStore {

	/**
	 * Returns true unconditionally, without querying.
	 */
	override fun hasProjects(): Boolean {
		return true
	}


	/**
	 * Ids of projects that are not the hidden main project, further limited to visible ones when
	 * onlyVisible is set.
	 */
	override fun observeProjects(
		onlyVisible: Boolean
	): DbCursor = QueryBuilder(40).apply {
		selectColumns("project", true, "_id")
		fromTables("project")
		whereBoolean("project", "is_hidden_main_project", false)
		if (onlyVisible) whereBoolean("project", "is_visible", true)
	}.run {
		database.queryRows(toString(), ColumnType.LONG)
	}


	/**
	 * Selects only rows whose is_hidden_main_project flag is true.
	 */
	override fun observeAllProjects(): DbCursor = QueryBuilder(30).apply {
		selectColumns("project", true, "_id")
		fromTables("project")
		whereBoolean("project", "is_hidden_main_project", true)
	}.run {
		database.queryRows(toString(), ColumnType.LONG)
	}


	override fun searchProjects(
		onlyVisible: Boolean,
		hiddenMainProject: Boolean,
		idFilter: Long?,
		entry: ProjectSearch?
	): DbCursor {
		// PRICE fields are dropped here, so they neither fill the temp table nor count toward the
		// match threshold below.
		val predefinedFilters = ArrayList<ProjectField>()
		entry?.let { projectSearch: ProjectSearch ->
			projectSearch.activatedPredefinedFields().forEach {
				if (it.predefined as SearchField? !== SearchField.PRICE) predefinedFilters.add(it)
			}
		}

		if (predefinedFilters.isNotEmpty()) {
			// Clear the temporary table before filling it with the filter results
			database.deleteRows("TempProjectTagLinks", null)
			// Collects each filter's select; the first becomes the base query and every later one
			// is unioned onto it.
			var filterQueries: QueryBuilder? = null

			predefinedFilters.forEachIndexed { index: Int, filter: ProjectField ->
				// Create what is going to be inserted into the temporary table
				var currentFilter: QueryBuilder?
				when (filter.predefined as SearchField?) {
					// Tag-backed fields search PROJECT links whose tag has the matching category;
					// textMainValue must be non-null or the !! throws.
					SearchField.CUSTOMER_NAME -> {
						currentFilter = buildTagCondition(
							index,
							LocalTag.ProjectTagCategory.CUSTOMER_NAME,
							filter.textMainValue!!
						)
					}
					SearchField.USER_LOGIN -> {
						currentFilter = buildTagCondition(
							index, LocalTag.ProjectTagCategory.USER_LOGIN, filter.textMainValue!!
						)
					}
					// Matches the project's own name, with the text passed through
					// QueryBuilder.like, and selects the same two columns as the tag subqueries so
					// the union lines up.
					SearchField.PROJECT_NAME -> {
						currentFilter = QueryBuilder(50).apply {
							selectColumns("project", true, "_id")
							select(index.toLong(), false)
							fromTables("project")
							addCondition(
								"project", // Filter by name on project.name
								"name", QueryBuilder.ComparisonOperator.LIKE, QueryBuilder
									.like(filter.textMainValue!!)
							)
						}
					}
					SearchField.CUSTOM_TAG -> {
						currentFilter = buildTagCondition(
							index, LocalTag.ProjectTagCategory.CUSTOM, filter.textMainValue!!
						)
					}
					// SearchField.PRICE is excluded from predefinedFilters.
					else -> throw IllegalArgumentException(
						"Unsupported search field : " + filter.predefined!!
					)
				}

				// Merge with existing filterQueries
				if (filterQueries == null) filterQueries = currentFilter
				else filterQueries!!.union(currentFilter)
			}

			// Insert the filter query into the table
			if (filterQueries != null) {
				// Each selected pair is stored as project_id plus the filter index in the category
				// column.
				database.execSQL(
					QueryBuilder(1000).apply {
						insertInto("TempProjectTagLinks", filterQueries!!, "project_id", "category")
					}.toString()
				)
			}
		}

		val searchQuery = QueryBuilder(30).apply {
			selectColumns("project", false)
			fromTables("project")

			if (predefinedFilters.isNotEmpty()) {
				// Keep only the projects found in the temporary table for every filter
				val criteria = QueryBuilder(80).apply {
					selectColumns("TempProjectTagLinks", true, "category")
					fromTables("TempProjectTagLinks")
					whereEqualsColumn(
						"TempProjectTagLinks", "project_id", "project", "_id"
					)
					groupBy("TempProjectTagLinks", "project_id")
					having( // Contains every search field at least once
						QueryBuilder.ComparisonOperator.MORE_OR_EQUAL,
						predefinedFilters.size.toLong()
					)
				}
				whereExists(criteria)
			}

			whereBoolean("project", "is_hidden_main_project", hiddenMainProject)
			idFilter?.let { whereEquals("project", "_id", it) }

			if (onlyVisible) whereBoolean("project", "is_visible", true)

			// Sorting is read from ItemSorting at call time. The Created options order by name,
			// the Custom options add no ORDER BY, and any other value, null included, throws.
			val sort: ProjectSorting? = ItemSorting.projectSorting()
			when (sort) {
				ProjectSorting.ModifiedLatest -> orderBy(
					"project", "updated_at", QueryBuilder.SortOrder.DESC
				)
				ProjectSorting.ModifiedOldest -> orderBy(
					"project", "updated_at", QueryBuilder.SortOrder.ASC
				)
				ProjectSorting.CreatedLatest -> orderBy(
					"project", "name", QueryBuilder.SortOrder.ASC
				)
				ProjectSorting.CreatedOldest -> orderBy(
					"project", "name", QueryBuilder.SortOrder.DESC
				)
				ProjectSorting.Custom,
				ProjectSorting.CustomReverse -> {
				}
				else -> throw IllegalArgumentException("Unsupported project sorting : ${ItemSorting.projectSorting()}")
			}
		}

		// The result is read as one LONG column followed by four STRING columns.
		return database.queryRows(
			searchQuery.toString(),
			ColumnType.LONG,
			ColumnType.STRING,
			ColumnType.STRING,
			ColumnType.STRING,
			ColumnType.STRING
		)
	}

	/**
	 * Selects the taggable id of PROJECT links whose tag has the given category and a name
	 * matching text with LIKE, plus the filter index as a constant second column.
	 */
	fun buildTagCondition(
		index: Int, category: LocalTag.ProjectTagCategory, text: String
	): QueryBuilder = QueryBuilder(60).apply {
		selectColumns("local_tag_link", true, "taggable_id")
		select(index.toLong(), false)
		fromTables("local_tag_link")
		val tagJoinCondition = QueryBuilder.JoinCondition(
			"local_tag", "_id", "local_tag_link", "tag_id"
		).apply {
			whereEqualsString("local_tag", "category", category.dbValue)
			addCondition(
				"local_tag",  /* Filter by name on tags */
				"name", QueryBuilder.ComparisonOperator.LIKE, text
			)
		}
		innerJoin(tagJoinCondition)
		whereEqualsString("local_tag_link", "taggable_type", Taggable.TaggableType.PROJECT.dbValue)
	}


	/**
	 * Inserts one project row stamped with the current time and returns the first id reported by
	 * insertRows. is_visible is stored true only when visible is true and hiddenMainProject is
	 * false, so visible=true with hiddenMainProject=true stores false.
	 */
	override fun saveProject(project: Project, visible: Boolean, hiddenMainProject: Boolean): Long {
		val project1 = ArrayList<ContentValueMaps>(1)
		val insertProjectStatements: MutableList<TableBatch> = ArrayList(1)
		project1.add(ContentValueMaps().apply {
			putString("updated_at", DateFormats.formatDbDate(Date()))
			putString("name", project.name())
			putString("environment_type", project.environment().type().dbValue())
			putString("project_photo", project.photo())
			putBoolean("is_visible", visible && !hiddenMainProject)
			putBoolean("is_hidden_main_project", hiddenMainProject)
		})

		insertProjectStatements.add(TableBatch("project", project1))
		return (database.insertRows(insertProjectStatements)[0] as Number).toLong()
	}

	/**
	 * Returns projectId when a project row was deleted, or -1 when no row matched.
	 */
	override fun deleteProject(projectId: Long): Long {
		var cartId = -1L

		val linesSaveService = DataLayer.instance!!.linesSaveService()

		// Fetch captures
		val files = linesSaveService.capturesFor(
			BaseCapture.CaptureType.USER, projectId
		)
		// The cast requires capturesFor to return an ArrayList; whitepage captures are appended to
		// the user capture list.
		val whitepageFiles = linesSaveService.capturesFor(
			BaseCapture.CaptureType.WHITEPAGE, projectId
		)
		(files as ArrayList<File>).addAll(whitepageFiles)

		// Fetch project photo
		val query = QueryBuilder(30).apply {
			selectColumns("project", false, "project_photo")
			fromTables("project")
			whereEquals("project", "_id", projectId)
		}

		database.queryRows(query.toString(), ColumnType.FILE).use { cursor ->
			while (cursor.moveToNext()) {
				cursor.getFile(0)?.let {
					files.add(it)
				}
			}
		}

		runInTransaction {
			val projectExists = database.deleteRows(
				"project",
				QueryBuilder.equalsLong("project", "_id", projectId)
			) > 0

			if (projectExists) cartId = projectId
		}

		// Delete the files outside of the transaction.
		for (file in files) if (file.exists()) file.delete()

		return cartId
	}

	/**
	 * Deletes this project's item links. An empty itemIds skips the IN clause and so removes all
	 * of the project's links.
	 */
	override fun removeProjectItems(projectId: Long, itemIds: List<Long>) {
		val query = QueryBuilder(70)

		// The DELETE prefix is written straight into the builder's buffer before the conditions
		// are added.
		query.query.append("DELETE FROM ").append("project_config_relationship")
		query.whereEquals("project_config_relationship", "project_id", projectId)

		if (itemIds.isNotEmpty()) query.whereIn("project_config_relationship", "config_id", itemIds)

		database.execSQL(query.toString())
	}

	/**
	 * Writes only name and photo, for the row whose id is the project's id.
	 */
	override fun updateProject(project: Project) {
		val updateProjectStatements: MutableList<TableBatch> = ArrayList(1)
		val values: MutableList<ContentValueMaps> = ArrayList(1)
		values.add(ContentValueMaps().apply {
			putString("name", project.name())
			putString("project_photo", project.photo())
		})

		updateProjectStatements.add(TableBatch("project", values))
		database.updateRows(
			updateProjectStatements,
			QueryBuilder.equalsLong("project", "_id", project.id())
		)
	}


	override fun addProjectItems(projectId: Long, itemIds: List<Long>) {
		// Nothing to insert for an empty list
		if (itemIds.isEmpty()) return

		val project1 = ArrayList<ContentValueMaps>(itemIds.size)
		val insertProjectStatements: MutableList<TableBatch> = ArrayList(1)
		// One relationship row per item id, all inserted in a single batch.
		for (itemId in itemIds) {
			project1.add(ContentValueMaps().apply {
				putLong("project_id", projectId)
				putLong("config_id", itemId)
			})
		}
		insertProjectStatements.add(
			TableBatch("project_config_relationship", project1)
		)
		database.insertRows(insertProjectStatements)
	}

	/**
	 * The temp table's category column holds the filter indexes written by searchProjects, not tag
	 * categories.
	 */
	override fun createTables() {
		// CREATE PROJECT table
		database.execSQL(
			"CREATE TABLE project (_id INTEGER PRIMARY KEY,name TEXT,updated_at DATETIME NOT NULL,environment_type TEXT,project_photo TEXT,is_visible BOOLEAN,is_hidden_main_project BOOLEAN )"
		)

		database.execSQL(ProjectDeleteTrigger.projectDeleteCleanupTrigger)

		// CREATE TEMPPROJECTTAGLINK table
		database.execSQL(
			"CREATE TABLE TempProjectTagLinks (_id INTEGER PRIMARY KEY,project_id INTEGER,category INTEGER )"
		)

		database.execSQL(TempProjectTagIndexes.projectIdIndex)
	}

	/**
	 * Returns config_id and project_id pairs for the links of the given projects.
	 */
	override fun loadProjects(projectIds: Set<Long>): DbCursor = QueryBuilder(60).apply {
		selectColumns("project_config_relationship", true, "config_id", "project_id")
		fromTables("project_config_relationship")
		whereIn("project_config_relationship", "project_id", projectIds)
	}.run {
		database.queryRows(
			toString(), ColumnType.LONG, ColumnType.LONG
		)
	}

	/**
	 * Besides dropping the project and temp tables, deletes the PROJECT_SCREENSHOT cache directory
	 * on disk.
	 */
	override fun dropTables() {
		database.execSQL("DROP TABLE IF EXISTS project")
		database.execSQL("DROP TABLE IF EXISTS TempProjectTagLinks")
		Model.files().delete(
			DocumentCache.cacheDirectory(DirectoryType.PROJECT_SCREENSHOT).absolutePath
		)
	}
}
