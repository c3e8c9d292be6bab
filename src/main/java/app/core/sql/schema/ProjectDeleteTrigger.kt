package app.core.sql.schema

import com.talrerel.quadenix.core.model.interfaces.Taggable

/**
 * When a [Project] is deleted, its references in the tag link table are also deleted.
 */
object ProjectDeleteTrigger {

    /**
     * Deletes only links whose type equals the project's dbValue, quoted in the SQL text.
     */
    val projectDeleteCleanupTrigger: String =
        "CREATE TRIGGER IF NOT EXISTS project_delete_cleanup AFTER DELETE ON project BEGIN DELETE FROM local_tag_link WHERE taggable_id = old._id AND taggable_type = \""
            .plus(Taggable.TaggableType.PROJECT.dbValue).plus("\";")
            .plus(" END;")
}
