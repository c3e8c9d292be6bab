package app.catalog.tasks

import app.data.db.DataLayer
import app.data.db.EntityTask

/**
 * The data object of the cached predefined projects; their rows are read through
 * `provider.getSqlRegistry().predefinedProjects()` of its [entity].
 */
class PredefinedProjectData(entity: DataLayer) : EntityTask(entity)
