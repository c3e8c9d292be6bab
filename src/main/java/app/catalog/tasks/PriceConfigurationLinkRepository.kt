/*
 * A repository with no members of its own; other code uses its entity to reach the link table.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.EntityTask

class PriceConfigurationLinkRepository(entity: DataLayer) : EntityTask(entity)
