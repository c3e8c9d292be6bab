package com.talrerel.quadenix.core.model.objects.server

import com.talrerel.quadenix.core.model.enums.prices.Application
import com.talrerel.quadenix.core.model.enums.prices.Variable

/**
 * A price configuration (price_configurations row): which variable a price uses and how it applies.
 */
class PriceConfiguration(
    val id: Long,
    val variable: Variable,
    val application: Application,
)
