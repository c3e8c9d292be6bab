/*
 * Banner row that lets the user switch a shade between two offered shade categories. It shows the
 * selected category's name and photo and sorts like the part rows through
 * comparePartsAndCategories. It counts as equal to another chooser row when both the shade and the
 * selected category match.
 */
package com.talrerel.quadenix.core.model.objects.runtime.views.configuration

import app.text.util.CommonUtils
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewType
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.TopBannerMode
import com.talrerel.quadenix.core.model.objects.server.Photo
import com.talrerel.quadenix.core.model.objects.server.Shade
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory

/**
 * Row offering a choice between two shade categories for [shade]; the row shows the
 * [selectedCategory].
 */
class ConfigurationViewCategoryChooser internal constructor(
    usage: TopBannerMode,
    configuration: Configuration,
    val shade: Shade,
    private val firstCategory: ShadeCategory,
    private val secondCategory: ShadeCategory,
    private val selectedCategory: ShadeCategory,
) : ConfigurationViewItem(ConfigurationViewType.SHADE_CATEGORY_CHOOSER, usage, configuration) {

    fun firstCategory(): ShadeCategory = firstCategory

    fun secondCategory(): ShadeCategory = secondCategory

    fun selectedCategory(): ShadeCategory = selectedCategory

    /**
     * Name and photo both come from the selected category, not from the shade.
     */
    fun name(): String = selectedCategory.name()

    fun title(): String = ModelConfiguration.bannerChooserTitle

    fun photo(): Photo? = selectedCategory.photo()

    fun hasPhoto(): Boolean = photo() != null

    // Sorted beside the shade it chooses for, like the part rows.
    override fun compareToInternal(other: ConfigurationViewItem): Int =
        comparePartsAndCategories(usage, this, other)

    override fun equalsInternal(other: ConfigurationViewItem): Boolean {
        // The cast assumes the other row is also a category chooser; a row of any other kind would
        // throw ClassCastException here.
        other as ConfigurationViewCategoryChooser
        // The two offered categories play no part, so rows for the same shade and selection are
        // equal even when they offer different pairs.
        return CommonUtils.equalsNullable(shade, other.shade) &&
            CommonUtils.equalsNullable(selectedCategory, other.selectedCategory)
    }

    /**
     * Hashes the same two fields that equalsInternal compares, shade first and then the selected
     * category.
     */
    override fun hashCodeInternal(): Int =
        CommonUtils.combineHash(CommonUtils.combineHash(0, shade), selectedCategory)
}
