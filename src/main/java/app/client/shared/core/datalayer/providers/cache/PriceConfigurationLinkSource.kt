package app.client.shared.core.datalayer.providers.cache

/**
 * The cached links between price configurations and the items they price.
 */
interface PriceConfigurationLinkSource
