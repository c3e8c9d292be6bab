/*
 * Sends both descriptions through join, which drops null and blank texts and separates the rest
 * with " - ". For example, reference "R1", a blank name and description "Oak" give "R1 - Oak".
 * When every text is blank, the empty join becomes null.
 */
package com.talrerel.quadenix.core.model.utils

import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.server.Accessory

/**
 * The descriptions of the Stressless order summary (the HTML_STRESSLESS mail): a product's
 * reference, name and description on one line, the empty ones left out.
 */
object StresslessTextsUtils {

    /** The furniture of [configuration] described; null when it has no furniture. */
    @JvmStatic
    fun stresslessDescription(configuration: Configuration): String? {
        // The check comes first, so furniture() is called only on a configuration that has one.
        if (!configuration.hasFurniture()) return null
        val furniture = configuration.furniture()
        return join(configuration.reference(), furniture.name(), furniture.shortDescription())
    }

    /** [accessory] described; null when it has no text at all. */
    @JvmStatic
    fun stresslessDescription(accessory: Accessory): String? =
        join(accessory.reference(), accessory.name(), accessory.description())

    private fun join(vararg texts: String?): String? =
        texts.filterNot { it.isNullOrBlank() }.joinToString(" - ").ifEmpty { null }
}
