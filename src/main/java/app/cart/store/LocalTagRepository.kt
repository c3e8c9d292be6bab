/*
 * Stores local tags as name and category rows in local_tag and attaches them to taggable entities
 * through local_tag_link rows keyed by taggable type and taggable id. createTables must run before
 * any other method. It also installs a trigger that removes a tag once its last link is deleted,
 * so a tag outlives its links only until the next link delete touches it. Reads build SQL with
 * QueryBuilder and return typed cursors, while writes go through ContentValueMaps and TableBatch.
 */
package app.cart.store

import app.core.sql.schema.LocalTagIndexes
import app.core.sql.schema.LocalTagLinkIndexes
import app.data.db.DataLayer
import app.data.db.DbCursor
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor.ColumnType
import app.storage.repo.TagStore
import app.text.util.Pair2
import com.talrerel.quadenix.core.model.interfaces.Taggable
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag

class LocalTagRepository(
	database: StorageDatabase,
	dataLayer: DataLayer.DataType?,
) : Table(database, null), TagStore {
	override fun createTables() {
		// CREATE LOCAL_TAG table
		database.execSQL(
			"CREATE TABLE local_tag (_id INTEGER PRIMARY KEY,name TEXT NOT NULL,category TEXT NOT NULL )"
		)
		database.execSQL(LocalTagIndexes.localTagNameIndex)

		// CREATE LOCAL_TAG_LINK table
		database.execSQL(
			"CREATE TABLE local_tag_link (_id INTEGER PRIMARY KEY,taggable_type TEXT NOT NULL,taggable_id INTEGER NOT NULL,tag_id INTEGER NOT NULL, FOREIGN KEY (tag_id) REFERENCES local_tag (_id) ON DELETE CASCADE )"
		)
		database.execSQL(LocalTagLinkIndexes.taggableIndex)
		database.execSQL(LocalTagLinkIndexes.tagIdIndex)

		// After each link delete, removes the tag that link pointed to when no remaining link
		// still uses that tag id; e.g. deleting the last of two links to tag 7 also deletes tag 7.
		database.execSQL(
			"CREATE TRIGGER IF NOT EXISTS localtag_link_delete_cleanup AFTER DELETE ON local_tag_link BEGIN DELETE FROM local_tag WHERE _id = old.tag_id AND NOT EXISTS ( SELECT _id FROM local_tag_link WHERE local_tag_link.tag_id = local_tag._id); END;"
		)
	}


	/**
	 * Returns one row per matching tag and link as taggable id, tag id, name and category. When no
	 * taggable ids are given, the first column is the constant 0 instead of a real id.
	 */
	override fun observeTaggedIds(
		filter: LocalTag?,
		taggableType: Taggable.TaggableType?,
		taggableIds: Collection<Long>,
	): DbCursor = QueryBuilder(100).run {
		val filterIds = taggableType != null || taggableIds.isNotEmpty()
		if (taggableIds.isNotEmpty())
			selectColumns("local_tag_link", true, "taggable_id")
		else
			select(0L, true)
		selectColumns("local_tag", true, "_id", "name", "category")
		fromTables("local_tag")
		// The join to local_tag_link is added only when a type or ids are given; otherwise tags
		// are read without looking at links at all, narrowed only by filter.
		if (filterIds)
			innerJoin(QueryBuilder.JoinCondition("local_tag_link", "tag_id", "local_tag", "_id").apply {
				taggableType?.let { whereEqualsString("local_tag_link", "taggable_type", it.dbValue) }
				if (taggableIds.isNotEmpty()) addIn("local_tag_link", "taggable_id", taggableIds)
			})
		filter?.let {
			whereEqualsString("local_tag", "category", it.category())
			whereEqualsString("local_tag", "name", it.name())
		}
		database.queryRows(
			toString(),
			ColumnType.LONG,
			ColumnType.LONG,
			ColumnType.STRING,
			ColumnType.STRING,
		)
	}


	/**
	 * Upserts a tag row with the filter's name and category and returns the value reported by
	 * upsertRow.
	 */
	override fun countTagged(filter: LocalTag): Long {
		val values = ContentValueMaps()
		values.putString("name", filter.name())
		values.putString("category", filter.category())

		return database.upsertRow("local_tag", values)
	}


	/**
	 * Deletes the links of one entity, matched by type and id, whose tag id is in tagIds, with all
	 * three conditions joined by AND; removing a tag's last link makes the trigger delete the tag
	 * too.
	 */
	override fun tagEntities(
		taggableType: Taggable.TaggableType,
		taggableId: Long, tagIds: Collection<Long>,
	) {
		val whereConditions = QueryBuilder.let {
			arrayOf(
				it.equalsString("local_tag_link", "taggable_type", taggableType.dbValue),
				it.equalsLong("local_tag_link", "taggable_id", taggableId),
				it.inClause("local_tag_link", "tag_id", tagIds),
			)
		}


		database.deleteRows(
			"local_tag_link",
			QueryBuilder.joinAnd(*whereConditions)
		)

	}


	override fun updateTags(tags: Collection<Pair2<out Taggable<*>, Long>>) {
		// An empty collection returns before any insert is built.
		if (tags.isEmpty()) return

		val valuesSet = ArrayList<ContentValueMaps>(tags.size)
		val insertTagLinkStatements: MutableList<TableBatch> = ArrayList(1)

		// Each pair becomes one link row holding the taggable's type value, its id and the tag id,
		// and all rows are inserted as a single batch.
		for ((taggable, tagId) in tags.map { it.first to it.second }) {
			val values = ContentValueMaps()
			values.putString("taggable_type", taggable.taggableType().dbValue)
			values.putLong("taggable_id", taggable.taggableId())
			values.putLong("tag_id", tagId)
			valuesSet.add(values)
		}

		insertTagLinkStatements.add(TableBatch("local_tag_link", valuesSet))
		database.insertRows(insertTagLinkStatements)
	}

	override fun dropTables() {
		database.execSQL("DROP TABLE IF EXISTS " + "local_tag")
		database.execSQL("DROP TABLE IF EXISTS " + "local_tag_link")
	}
}
