package com.talrerel.quadenix.core.model.objects.server

/**
 * Ids of rows the server removed from a table.
 */
class Removable(val ids: List<Long>)
