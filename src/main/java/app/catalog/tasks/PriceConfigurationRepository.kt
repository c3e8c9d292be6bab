/*
 * Attaches price configurations to PriceConfigurable objects. A single link query maps each
 * configurable's id to its configuration ids. Each configuration is then loaded by id through an
 * LRU cache created with 100 and added to the configurable's freshly cleared list. reset empties
 * that cache so later calls read the table again.
 */
package app.catalog.tasks

import app.cache.LruCache
import app.data.db.DataLayer
import app.data.db.EntityTask
import com.talrerel.quadenix.core.model.enums.prices.Application
import com.talrerel.quadenix.core.model.enums.prices.Variable
import com.talrerel.quadenix.core.model.interfaces.PriceConfigurable
import com.talrerel.quadenix.core.model.objects.server.PriceConfiguration
import java.util.concurrent.ExecutionException

class PriceConfigurationRepository(entity: DataLayer) : EntityTask(entity) {
    private val priceConfigurationCache = LruCache<Long, PriceConfiguration>(100)

    override fun reset() {
        priceConfigurationCache.clear()
    }

    /**
     * When observers is true, one notification is sent per configuration added.
     */
    internal fun linkPriceConfigurations(
            linked: Collection<PriceConfigurable>, observers: Boolean) {
        val entity = entity
        val linksRepository = entity
                .get(DataLayer.DataType.PRICE_CONFIGURATION_LINKS) as PriceConfigurationLinkRepository
        val infos = linked.map { c -> c.priceConfigurableInfo() }
        // Every requested id is pre-filled with an empty list, so the !! below fails only for a
        // link row whose id was not requested. Duplicate ids keep the last list.
        val idToConfigurationId = infos.map { it.id() to ArrayList<Number>() }.toMap()

        linksRepository.entity
                .databaseHolder.database().priceConfigurationLinks()
                .findByConfigurables(infos).use { cursor ->
                    while (cursor.moveToNext()) {
                        // Column 0 holds the configurable id and column 1 the configuration id.
                        val id = cursor.getLongOrZero(0)
                        val configId = cursor.getLongOrZero(1)
                        idToConfigurationId[id]!!.add(configId)
                    }
                }

        // Clearing first means the list holds only the links just read; a configurable with no
        // links ends up empty.
        linked.forEach { l ->
            l.priceConfigurations().clear()

            idToConfigurationId[l.priceConfigurableInfo().id()]!!.forEach { id ->
                val phrase = l.priceConfigurations()
                val config = try {
                    // A missing row throws a NullPointerException naming the id, and an
                    // ExecutionException from the cache is rethrown as an
                    // IllegalArgumentException.
                    priceConfigurationCache.getOrCreate(id.toLong()) {
                        entity
                                .databaseHolder.database()
                                .priceConfigurations().findById(id.toLong()).use {
                                    if (it.moveToNext()) {
                                        PriceConfiguration(
                                                it.getLongOrZero(0),
                                                Variable.fromValue(it.getStringOrEmpty(1)),
                                                Application.fromValue(it.getStringOrEmpty(2))
                                        )
                                    } else {
                                        null
                                    }
                                } ?: throw NullPointerException("Cannot find price configuration for id $id")
                    }
                } catch (e: ExecutionException) {
                    throw IllegalArgumentException("Cannot retrieve price configuration for id ${id.toLong()}", e)
                }

                phrase.add(config)

                if (observers) {
                    // This runs once per added configuration, so a configurable with three links
                    // notifies three times.
                    l.configuration().prices().configurables().notifyItemAdded(l)
                }
            }
        }
    }
}
