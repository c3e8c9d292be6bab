package app.client.shared.core.datalayer.providers.cache

/**
 * The cached shades.
 */
interface ShadeSource
