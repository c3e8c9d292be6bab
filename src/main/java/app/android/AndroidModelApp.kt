/*
 * Answers the SDK's per-catalog settings and text requests from Android resources and
 * AppParameters preferences. Currency, price coefficient and price display first read values
 * stored under catalog-specific keys, and currency and coefficient fall back to the catalog's own
 * data. Ecotax mode and some symbols come from app resources, with strings resolved by the
 * localization hook first. Project sorting maps a stored index onto the enum.
 */
package app.android

import android.content.Context
import android.util.TypedValue
import androidx.annotation.StringRes
import app.localization.LocalizationHooks
import com.talrerel.quadenix.android.optimumvariance.R
import app.secure.prefs.AppParameters
import app.secure.prefs.NullableFloatLoader
import app.secure.prefs.SortingDefaults
import com.talrerel.quadenix.core.model.application.ModelApp
import com.talrerel.quadenix.core.model.enums.application.FormatType
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.enums.prices.EcotaxMode
import com.talrerel.quadenix.core.model.enums.project.ProjectSorting
import com.talrerel.quadenix.core.model.enums.references.ReferencesMode
import com.talrerel.quadenix.core.model.objects.server.Catalog
import java.math.BigDecimal
import java.util.concurrent.ExecutionException

/**
 * Android implementation of [ModelApp].
 *
 * @param context the context used to load the values.
 */
open class AndroidModelApp(private val context: Context) : ModelApp {

    /**
     * When the flag stored under the catalog's default-currency key is true, the app-wide default
     * currency replaces the catalog's own currency.
     */
    override fun correctedCurrency(catalog: Catalog) =
        AppParameters.let { appParams ->
            if (appParams.getBoolean(context, appParams.getDefaultCurrencyKey(catalog)))
                appParams.defaultCurrency
            else
                catalog.safeCurrency()
        }

    /**
     * The coefficient is looked up in priceCache under the catalog key, loading it with
     * NullableFloatLoader on a miss. A stored 1.5 becomes BigDecimal(1.5), while a null result
     * falls back to the catalog's own coefficient.
     */
    override fun correctedPriceCoefficient(catalog: Catalog) =
        AppParameters.let { appParams ->
            val coefficientKey = appParams.buildCatalogKey(
                catalog,
                "CATALOG_PRICE_COEFFICIENT"
            )
            try {
                AppParameters.priceCache.getOrCreate(
                    coefficientKey,
                    NullableFloatLoader(
                        coefficientKey,
                        context
                    )
                )
            } catch (error: ExecutionException) {
                // Loader failures surface as IllegalArgumentException, with the original error
                // kept as the cause.
                throw IllegalArgumentException("Error during optional float retrieving", error)
            }
        }?.let { BigDecimal(it.toDouble()) }
            ?: run {
                catalog.priceCoefficient()
            }

    /**
     * setPriceDisplay writes the same per-catalog key, so a value set there is what this method
     * returns.
     */
    override fun correctedPriceDisplay(catalog: Catalog) =
        AppParameters.let { appParams ->
            appParams.getBoolean(context, appParams.getPriceDisplayKey(catalog))
        }

    override fun setPriceDisplay(catalog: Catalog, display: Boolean) {
        AppParameters.let { appParams ->
            appParams.setBoolean(context, appParams.getPriceDisplayKey(catalog), display)
        }
    }

    /**
     * Define the behavior you will apply to page.
     *
     * @see ReferencesMode
     */
    override fun referencesMode(): ReferencesMode = ReferencesMode.DEFAULT

    override fun ecotaxMode(): EcotaxMode {
        val value = TypedValue()
        // Resolving references makes resourceId the id that the mode value finally points at.
        // Anything other than the to-include id yields ALREADY_INCLUDED.
        context.resources.getValue(R.id.inn_ecotax_mode_value, value, true)
        return when (value.resourceId) {
            R.id.inn_ecotax_mode_to_include -> EcotaxMode.TO_INCLUDE
            R.id.inn_ecotax_mode_already_included -> EcotaxMode.ALREADY_INCLUDED
            else -> EcotaxMode.ALREADY_INCLUDED
        }
    }

    /**
     * Uses the localization hook when it provides the string, the Android resources otherwise.
     */
    fun getLocalizedString(@StringRes id: Int) =
        LocalizationHooks.resolver?.resolve(context, id) ?: context.getString(id)

    /**
     * Fixed symbols are returned literally and the bold tags are empty. The user name is empty
     * when no login is stored, and any other string type throws.
     */
    override fun text(stringType: Strings): String {
        return when (stringType) {
            Strings.INN_NEW_LINE -> "<br/>"
            Strings.INN_LITER_SYMBOL -> "L"
            Strings.INN_CENTIMETER_SYMBOL -> "cm"
            Strings.INN_METER_SYMBOL -> "m"
            Strings.INN_INCH_SYMBOL -> "in"
            Strings.INN_BOLDS_OPEN_TAG, Strings.INN_BOLDS_CLOSE_TAG -> ""
            Strings.INN_USER_NAME_FORMATTED -> AppParameters.login ?: ""
            Strings.INN_BULLET_SYMBOL -> getLocalizedString(R.string.inn_bullet_symbol)
            Strings.INN_ELIPSIZE_SYMBOL -> getLocalizedString(R.string.inn_ellipsize_symbol)
            else -> throw IllegalArgumentException("$stringType not supported yet by the SDK")
        }
    }

    override fun formatText(formatType: FormatType, toFormat: String): String {
        // The extra capacity of 8 covers the seven tag characters. For example, "abc" becomes
        // "<b>abc</b>", ten characters in a builder of capacity 11.
        val stringBuilder = StringBuilder(toFormat.length + 8)
        when (formatType) {
            FormatType.BOLDS, FormatType.BOLDS_AS_HTML -> stringBuilder.append("<b>").append(toFormat).append("</b>")
            FormatType.ITALICS, FormatType.ITALICS_AS_HTML -> stringBuilder.append("<i>").append(toFormat).append("</i>")
            else -> throw IllegalArgumentException("Format type not handled : $formatType")
        }

        return stringBuilder.toString()
    }

    override fun projectSorting(): ProjectSorting {
        val sortingIndex = AppParameters.getInt(
            context,
            "PROJECT_SORTING"
        )

        // An index past the end of the enum, for example 7 when only 3 sortings exist, falls back
        // to the default sorting.
        return if (ProjectSorting.values().size > sortingIndex) {
            ProjectSorting.values()[sortingIndex]
        } else {
            SortingDefaults.defaultSorting
        }
    }
}
