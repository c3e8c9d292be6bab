package com.talrerel.quadenix.core.model.objects.server

/**
 * The logged-in user (user_infos row): ids, name and language.
 */
class UserInfo(
    val userId: String,
    /** Secondary user chosen on the catalog access screen, when that screen is on. */
    val secondaryUserId: String?,
    val name: String?,
    val languageCode: String,
    val isDefaultUser: Boolean,
)
