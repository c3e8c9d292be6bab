/*
 * Bundles a fixed list of fields into one form. The form is active when any field is, reset
 * empties them all, and stateHashCode combines their values in field order so a caller can tell
 * whether the form changed.
 */
package com.talrerel.quadenix.core.model.objects.runtime.search.generic

import java.io.Serializable

/**
 * A search form: its [fields] with what the user typed in them.
 */
abstract class Search<F : Field<*>>(private val fields: List<F>) : Serializable {

    fun fields(): List<F> = fields

    /**
     * True when at least one field has a value.
     */
    val isActivated: Boolean
        get() = fields.any { it.isActivated }

    /**
     * Empties every field.
     */
    fun reset() {
        fields.forEach { it.reset() }
    }

    /**
     * Keeps the [values] typed in [field].
     */
    fun saveValue(field: F, vararg values: String) {
        // The field's earlier values are replaced, not merged, since Field.saveValues clears the
        // field first.
        field.saveValues(*values)
    }

    fun activatedFields(): List<F> = fields.filter { it.isActivated }

    /**
     * Fields with a value among the predefined ones.
     */
    fun activatedPredefinedFields(): List<F> = fields.filter { it.predefined != null && it.isActivated }

    /**
     * Hash of all typed values, to tell whether the search changed.
     */
    fun stateHashCode(): Int = fields.fold(1) { hash, field -> 31 * hash + field.valuesHashCode() }
}
