/*
 * Base class for part writers. writeRelationship writes the relationship id and parent id, then
 * the part id and compatibility target id under the column names that each subclass returns from
 * getIdColumn and getParentColumn. AccessoryWriter and ShadeWriter both call it before their own
 * fields.
 */
package app.export.writer

import app.text.util.json.JsonWriter2
import app.text.util.step.JsonWriterStep
import com.talrerel.quadenix.core.model.interfaces.parts.FurniturePart

abstract class FurniturePartWriter<T : FurniturePart> : JsonWriterStep<JsonWriter2, T> {
    open fun writeRelationship(writer: JsonWriter2, part: T) {
        writer.putLong("relationship_id", part.relationship().id())
        writer.putLong("parent_id", part.relationship().location().parentId)
        writer.putLong(getIdColumn(), part.id())
        writer.putLong(getParentColumn(), part.relationship().compatibility().targetId)
    }

    abstract fun getIdColumn(): String

    abstract fun getParentColumn(): String
}
