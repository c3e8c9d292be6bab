package com.talrerel.quadenix.core.model.objects.server

/**
 * A language a catalog is translated into, with its id and the id of its fallback.
 */
class TranslationAvailableLanguage(
    val name: String?,
    val languageId: Long?,
    val fallbackLanguageId: Long?,
)
