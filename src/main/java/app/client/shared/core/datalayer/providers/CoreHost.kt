/*
 * Declares the catalog cache's access points: each method returns the query helper for one cached
 * table, so callers reach every table through one host object. The interface keeps no state;
 * resetDatabase is its only member that is not a table accessor.
 */
package app.client.shared.core.datalayer.providers

import app.client.shared.core.datalayer.providers.cache.AccessorySource
import app.client.shared.core.datalayer.providers.cache.AssemblyLocationSource
import app.client.shared.core.datalayer.providers.cache.AssemblyThemeDao
import app.client.shared.core.datalayer.providers.cache.AssemblyThemeLinkGateway
import app.client.shared.core.datalayer.providers.cache.CacheTableListener
import app.client.shared.core.datalayer.providers.cache.CatalogQueries
import app.client.shared.core.datalayer.providers.cache.CategorySource
import app.client.shared.core.datalayer.providers.cache.CollectionSource
import app.client.shared.core.datalayer.providers.cache.DynamicFieldLinkSource
import app.client.shared.core.datalayer.providers.cache.EcolixOptionSource
import app.client.shared.core.datalayer.providers.cache.FurnitureRepository
import app.client.shared.core.datalayer.providers.cache.FurnitureVariantLinkSource
import app.client.shared.core.datalayer.providers.cache.FurnitureVideoLinkSource
import app.client.shared.core.datalayer.providers.cache.LangProvider
import app.client.shared.core.datalayer.providers.cache.OptionItemSource
import app.client.shared.core.datalayer.providers.cache.OptionSource
import app.client.shared.core.datalayer.providers.cache.PhotoVersionSource
import app.client.shared.core.datalayer.providers.cache.PredefinedProjectQueries
import app.client.shared.core.datalayer.providers.cache.PriceConfigurationLinkSource
import app.client.shared.core.datalayer.providers.cache.PriceConfigurationSource
import app.client.shared.core.datalayer.providers.cache.ProductSheetFieldSource
import app.client.shared.core.datalayer.providers.cache.ServerCaptureSource
import app.client.shared.core.datalayer.providers.cache.ShadeCategorySource
import app.client.shared.core.datalayer.providers.cache.ShadeSource
import app.client.shared.core.datalayer.providers.cache.StructureSource
import app.client.shared.core.datalayer.providers.cache.ThemeLinkSource
import app.client.shared.core.datalayer.providers.cache.ThemeSource
import app.client.shared.core.datalayer.providers.cache.UserInfosSource
import app.client.shared.core.datalayer.providers.cache.VersionSource
import app.client.shared.core.datalayer.providers.cache.ZoneLinkSource
import app.client.shared.core.datalayer.providers.cache.ZoneSource
import app.storage.query.IdSetQuery
import app.storage.query.NamedIdSetQuery

/**
 * The catalog cache database as the data layer reads it: one query helper per cached table.
 */
interface CoreHost {
    fun zones(): ZoneSource

    fun zoneLinks(): ZoneLinkSource

    fun options(): OptionSource

    fun shadeCategories(): ShadeCategorySource

    fun shades(): ShadeSource

    fun themes(): ThemeSource

    fun themeLinks(): ThemeLinkSource

    fun categories(): CategorySource

    /**
     * Typed as a generic IdSetQuery from the storage layer, not as a table-specific source.
     */
    fun locationOverrides(): IdSetQuery

    /**
     * Its helper also removes orphan accessory links, so it writes as well as reads.
     */
    fun accessories(): AccessorySource

    /**
     * Typed as a generic NamedIdSetQuery from the storage layer.
     */
    fun zoneOverrides(): NamedIdSetQuery

    fun furnitureVariantLinks(): FurnitureVariantLinkSource

    fun furnitures(): FurnitureRepository

    fun furnitureVideoLinks(): FurnitureVideoLinkSource

    fun structures(): StructureSource

    /**
     * Its helper answers location queries by fileable type and ids, one of them narrowed by
     * configuration ids and sorted.
     */
    fun assemblyLocations(): AssemblyLocationSource

    fun photoVersions(): PhotoVersionSource

    fun langs(): LangProvider

    fun userInfos(): UserInfosSource

    /**
     * The helper returned here queries documents by file type and download state, marks them
     * ignored or downloaded and deletes orphaned ones.
     */
    fun documents(): CacheTableListener

    fun serverCaptures(): ServerCaptureSource

    /**
     * Link lookups by theme id, plus the deleteUnlinkedLinks cleanup.
     */
    fun assemblyThemeLinks(): AssemblyThemeLinkGateway

    fun version(): VersionSource

    fun predefinedProjects(): PredefinedProjectQueries

    fun priceConfigurations(): PriceConfigurationSource

    fun priceConfigurationLinks(): PriceConfigurationLinkSource

    fun dynamicFieldLinks(): DynamicFieldLinkSource

    fun productSheetFields(): ProductSheetFieldSource

    fun ecolixOptions(): EcolixOptionSource

    fun catalogs(): CatalogQueries

    fun optionItems(): OptionItemSource

    /**
     * Theme lookups by assembly id, plus the deleteUnlinkedThemes cleanup.
     */
    fun assemblyThemes(): AssemblyThemeDao

    /**
     * Typed as PhotoVersionSource, the same helper type that photoVersions returns.
     */
    fun videoVersions(): PhotoVersionSource

    fun collections(): CollectionSource

    /**
     * Marks the cache as freshly set up, without removing any table content.
     */
    fun resetDatabase()
}
