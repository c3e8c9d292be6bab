package com.talrerel.quadenix.core.model.objects.server

/**
 * A male location of an accessory: where it plugs into a female location with matching tags.
 */
class AssemblyMaleLocation(val id: Long, val tags: AssemblyTags)
