/*
 * Declares one read of dynamic field values for several fieldables of one FieldableType, returned
 * as a cursor.
 */
package app.client.shared.core.datalayer.providers.cache

import app.data.db.DbCursor
import com.talrerel.quadenix.core.model.enums.fields.FieldableType

/**
 * Queries on the cached dynamic field values.
 */
interface DynamicFieldLinkSource {
    fun query(fieldableIds: Collection<Long>, fieldableType: FieldableType): DbCursor
}
