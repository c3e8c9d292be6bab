/*
 * Wraps a DataLayer in a read-only property.
 */
package app.data.db

internal class EntityHolder(val entity: DataLayer)
