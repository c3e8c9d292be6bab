/*
 * A project search field whose kind, type and search type are all given when it is built rather
 * than read from a catalog. The from builder takes the same values in a different order, plus an
 * id, and returns a field built by the constructor.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects

import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.enums.project.SearchField
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Field

/**
 * A field of the project search: a text matched against the project's name or tags, or a price
 * range matched against its total price.
 */
class ProjectField(
    predefined: SearchField,
    override val type: FieldType,
    override val searchType: FieldSearchType,
) : Field<SearchField>(predefined) {    // For ProjectFragment: its search panel lists its fields by their place in the form.
    companion object {
        /**
         * The field of kind [predefined] typed [type], searched as [searchType]; [id] is its place
         * in the search form, which knows its fields by their kind.
         */
        @JvmStatic
        fun from(type: FieldType, searchType: FieldSearchType, @Suppress("UNUSED_PARAMETER") id: Long, predefined: SearchField): ProjectField =
            ProjectField(predefined, type, searchType)
    }
}
