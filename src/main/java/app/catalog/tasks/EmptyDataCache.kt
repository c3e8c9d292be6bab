/*
 * An EntityTask over the given DataLayer that adds no members of its own.
 */
package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.EntityTask

class EmptyDataCache(dataLayer: DataLayer) : EntityTask(dataLayer)
