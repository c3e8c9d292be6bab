package com.talrerel.quadenix.core.model.application

import com.talrerel.quadenix.core.model.enums.application.FormatType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.prices.EcotaxMode
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode
import com.talrerel.quadenix.core.model.objects.server.Catalog
import java.math.BigDecimal

/**
 * What the app gives the SDK about itself: its localized texts and text formats, and the settings
 * the user can change per catalog (currency, price coefficient, price display), the reference
 * mode, the ecotax mode and the project sorting. [Model] is initialised with one implementation.
 */
interface ModelApp {
    /** The currency shown for [catalog]: the app-wide one when the user chose it, else the catalog's. */
    fun correctedCurrency(catalog: Catalog): String?

    /** The price coefficient the user set for [catalog], else the catalog's own. */
    fun correctedPriceCoefficient(catalog: Catalog): BigDecimal?

    /** Whether prices of [catalog] are shown. */
    fun correctedPriceDisplay(catalog: Catalog): Boolean

    /** Stores whether prices of [catalog] are shown. */
    fun setPriceDisplay(catalog: Catalog, display: Boolean)

    /** How references are shown by default. */
    fun referencesMode(): ReferencesMode

    /** Whether prices include the ecotax or have it added. */
    fun ecotaxMode(): EcotaxMode

    /** The localized text for [stringType]. */
    fun text(stringType: Strings): String

    /** [toFormat] wrapped in the markup of [formatType]. */
    fun formatText(formatType: FormatType, toFormat: String): String

    /** The sorting the user chose for the project list. */
    fun projectSorting(): ProjectSorting
}
