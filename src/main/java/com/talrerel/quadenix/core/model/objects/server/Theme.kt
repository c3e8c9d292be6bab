package com.talrerel.quadenix.core.model.objects.server

/**
 * A dressing theme (themes row): shades applied together, priced as one when [useThemePrice].
 */
class Theme(
    id: Long,
    name: String?,
    reference: String,
    family: String?,
    links: List<BaseThemeLinks>,
    private val useThemePrice: Boolean,
) : BaseTheme(id, name, reference, family, links) {
    fun useThemePrice(): Boolean = useThemePrice
}
