package com.talrerel.quadenix.common

import com.talrerel.quadenix.core.model.enums.SortingOrder
import com.talrerel.quadenix.core.model.objects.server.Category

/**
 * Which server captures a list shows: those linked to one of [categoryIds], in [order].
 */
class CaptureFilter(val categoryIds: Set<Long>, val order: SortingOrder)

/** The captures of [category], sorted as its catalog sorts captures. */
fun captureFilterOf(category: Category): CaptureFilter =
    CaptureFilter(setOf(category.id()), category.catalog().sorting().captures)
