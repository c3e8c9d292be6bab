package app.database.tables

import app.core.DatabaseSession
import app.database.query.TypedValues
import app.cache.manager.CacheManager
import app.cache.manager.CacheStore
import app.data.db.DataLayer
import com.talrerel.quadenix.core.model.enums.api.ApiMode
import com.talrerel.quadenix.core.model.objects.runtime.TranslationChoice
import com.talrerel.quadenix.core.model.objects.server.Catalog
import io.reactivex.rxjava3.core.Completable
import java.io.File
import java.io.Serializable

/**
 * Base for cache loaders tied to one optional data type; the sync hooks default to no-ops and
 * invalidation does nothing when table is null.
 */
abstract class CacheLoader(
    val layerProvider: CacheManager,
    val table: DataLayer.DataType?,
) : CacheStore {
    abstract fun load(isFirstSync: Boolean)

    val contentStore: DatabaseSession
        get() = layerProvider.getDatabase()

    open val code: Int
        get() = 131

    open fun reload() {
        load(false)
    }

    fun post(task: () -> Unit) {
        layerProvider.runInTransaction(task)
    }

    open fun getTag(): String? = null

    override fun prepareSync(
        mode: ApiMode,
        skipMap: Map<CacheManager.CacheType, Boolean>
    ): Completable = Completable.fromAction { createSearchTables() }

    /**
     * Fills the table's search side table from the rows just written; runs once a sync has
     * inserted them. Only tables with a search side table override it.
     */
    open fun createSearchTables() {
    }

    /**
     * A reload request skips work here; only a non-reload update reloads the data and then
     * invalidates the cached layer, in that order, so readers see fresh rows.
     */
    open fun update(
        postFetching: Boolean,
        reload: Boolean,
    ) {
        if (!reload) {
            load(false)
            invalidate()
        }
    }

    override fun prepareDownloads(
        mode: ApiMode,
        isFirstSync: Boolean,
        skipMap: Map<CacheManager.CacheType, Boolean>
    ) = Completable.complete()

    override fun invalidate() {
        // DataLayer.instance must be set before this runs, or the non-null assertion throws.
        table?.let { DataLayer.instance!![it].reset() }
    }

    override fun getFilesForIds(ids: List<Long>): List<File> = emptyList()

    /**
     * Represents the central source for retrieving translations
     * given a [TranslationChoice] and the current [defaultTranslations].
     */
    class TranslationLookup(
        private val translationChoice: TranslationChoice,
        private val defaultTranslations: TypedValues?,
    ) : Serializable {
        /**
         * The [TypedValues] representing the current translations
         * for the current keys.
         */
        private val translations: TypedValues by lazy {
            // Throws on first access when defaultTranslations is null, since the lookup is built
            // lazily and the assertion is only checked then.
            TypedValues(defaultTranslations!!.getMap("translations"), false)
        }

        /**
         * The mapping linking all the possible [TypedValues]
         * for each possible language identifier.
         */
        private val translationsByLanguage: Map<String, TypedValues> by lazy {
            // One TypedValues per language key found under "translations", built once on first
            // use.
            translations.values.keys.associateWith {
                TypedValues(translations.getMap(it), false)
            }
        }

        /**
         * The key to search for current [get], [getStringOrNull], [getDouble], [getDoubleOrNull] call.
         */
        lateinit var keyToSearch: String

        /**
         * The resolved translations for this particular call.
         * It takes into account the [translationChoice] and the [keyToSearch].
         */
        val scopedTranslations: TypedValues?
            get() {
                val languageIdentifier =
                    when {
                        // Preferred language wins only if its map actually holds the key;
                        // otherwise the fallback is tried, then the default translations.
                        translationChoice.hasPreferredLanguage() && translations.getMap<Any>(translationChoice.preferredLanguage()!!).containsKey(keyToSearch) ->
                            translationChoice.preferredLanguage()
                        translationChoice.hasFallbackLanguage() && translations.getMap<Any>(translationChoice.fallbackLanguage()!!).containsKey(keyToSearch) ->
                            translationChoice.fallbackLanguage()
                        else -> null
                    }
                return if (languageIdentifier != null) translationsByLanguage[languageIdentifier] else defaultTranslations
            }

        /**
         * Resolves the current [String] identified by the given [key].
         */
        operator fun get(key: String): String {
            keyToSearch = key
            // A missing key or missing scope yields an empty string, never null.
            return scopedTranslations?.getStringOrEmpty(keyToSearch).orEmpty()
        }

        /**
         * Resolves the current [String] identified by the given [key].
         * Can be `null`.
         */
        fun getStringOrNull(key: String): String? {
            keyToSearch = key
            return scopedTranslations?.getStringOrNull(keyToSearch)
        }

        /**
         * Resolves the current [Double] identified by the given [key].
         */
        fun getDouble(key: String): Double {
            keyToSearch = key
            // A missing key or scope yields 0.0 rather than null.
            return scopedTranslations?.getDoubleOrZero(keyToSearch) ?: 0.0
        }

        /**
         * Resolves the current [Double] identified by the given [key].
         * Can be `null`.
         */
        fun getDoubleOrNull(key: String): Double? {
            keyToSearch = key
            return scopedTranslations?.getDouble(keyToSearch)
        }
    }

    companion object {
        /**
         * Creates a [TranslationLookup] scope given the current default translations.
         *
         * @param values TypedValues to be considered as default translations
         * @param translationChoice Specific [TranslationChoice], in case it's not given, will be the
         * [TranslationChoice] of a [Catalog].
         * @param forceCurrentCatalog Whether the current [Catalog] is used instead of the one identified
         * by the `catalog_id` of the receiver. It won't be used if the optional [translationChoice] is given.
         * @return The created [TranslationLookup]
         */
        fun create(
            values: TypedValues,
            translationChoice: TranslationChoice? = null,
            forceCurrentCatalog: Boolean = false,
        ): TranslationLookup {
            // An explicit choice bypasses catalog lookup entirely, so forceCurrentCatalog is then
            // ignored.
            val resolvedTranslationChoice = translationChoice ?: run {
                val catalog = if (forceCurrentCatalog) {
                    DataLayer.instance!!.catalogs().getCatalog(false)
                } else {
                    // Without forcing, the receiver must carry "catalog_id"; its absence throws
                    // IllegalArgumentException.
                    val catalogId = values.getLong("catalog_id")
                        ?: throw IllegalArgumentException("Cannot ready catalog id !")
                    DataLayer.instance!!.catalogs().findById(catalogId)
                }
                // Throws if the current or looked-up catalog is null.
                catalog!!.translationChoice
            }
            return TranslationLookup(resolvedTranslationChoice, values)
        }
    }
}
