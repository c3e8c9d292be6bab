package app.client.shared.core.datalayer.providers.cache

/**
 * The cached links between zones and model documents.
 */
interface ZoneLinkSource
