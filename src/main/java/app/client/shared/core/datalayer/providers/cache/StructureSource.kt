package app.client.shared.core.datalayer.providers.cache

/**
 * The cached structures.
 */
interface StructureSource
