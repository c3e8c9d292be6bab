/*
 * Holds an ordered pair of languages for catalog texts. chooseTranslations picks them from the
 * catalog's available languages, its default and the user's language, and callers check
 * hasPreferredLanguage and hasFallbackLanguage before using either one.
 */
package com.talrerel.quadenix.core.model.objects.runtime

import com.talrerel.quadenix.core.model.objects.server.TranslationAvailableLanguage
import java.io.Serializable

/**
 * Languages to read translated catalog texts in: the preferred one, then the fallback one, then
 * the texts as served.
 */
class TranslationChoice(
    private val preferredLanguage: String?,
    private val fallbackLanguage: String?,
) : Serializable {

    fun preferredLanguage(): String? = preferredLanguage

    fun fallbackLanguage(): String? = fallbackLanguage

    /**
     * An empty string counts as no language, the same as null.
     */
    fun hasPreferredLanguage(): Boolean = !preferredLanguage.isNullOrEmpty()

    fun hasFallbackLanguage(): Boolean = !fallbackLanguage.isNullOrEmpty()

    override fun equals(other: Any?): Boolean =
        other is TranslationChoice && other.preferredLanguage == preferredLanguage && other.fallbackLanguage == fallbackLanguage

    override fun hashCode(): Int = 31 * (preferredLanguage?.hashCode() ?: 0) + (fallbackLanguage?.hashCode() ?: 0)

    companion object {
        /**
         * The user's language is preferred when the catalog is translated into it, and the
         * catalog's default language is the fallback (and the preferred one otherwise). Language
         * names are compared without case.
         */
        @JvmStatic
        fun chooseTranslations(
            availableLanguages: List<TranslationAvailableLanguage>,
            defaultLanguage: String?,
            userLanguage: String,
        ): TranslationChoice {
            // An empty user language is never looked up, so it always leads to the
            // default-language branch.
            val userAvailable = userLanguage.isNotEmpty() &&
                availableLanguages.any { it.name.equals(userLanguage, ignoreCase = true) }
            return if (userAvailable) {
                // The user's language keeps the case the caller gave, not the catalog's. Example:
                // with available "EN" and "fr", default "fr" and user "en", the choice is ("en",
                // "fr"); with user "de" it is ("fr", null).
                TranslationChoice(userLanguage, defaultLanguage)
            } else {
                // With no default language both languages are null.
                TranslationChoice(defaultLanguage, null)
            }
        }
    }
}
