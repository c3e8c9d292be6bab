package com.talrerel.quadenix.core.model.objects.runtime.search.generic.projects

import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search

/**
 * The search of the projects list.
 */
class ProjectSearch(fields: List<ProjectField>) : Search<ProjectField>(fields)
