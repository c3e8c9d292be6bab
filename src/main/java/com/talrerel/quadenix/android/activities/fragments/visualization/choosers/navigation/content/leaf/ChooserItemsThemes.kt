/*
 * Themes items chooser that is flat, not searchable and not draggable. It uses the catalog's shade
 * photo style and the no_shade label as its title.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import app.text.util.PhotoStyle
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationThemes
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.server.Catalog

class ChooserItemsThemes : ChooserItems_Base(ChooserNavigationThemes.chooserType) {

    private val emptyLabel by lazy { zzds.b0(this, R.string.no_shade) }

    /**
     * Read once and cached on first access, so unlike the other leaf choosers it ignores mini mode
     * and keeps its first value for this instance.
     */
    override val columnCount: Int by lazy {
        context!!.resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)
    }

    override val title get() = emptyLabel

    override val isSectioned get() = false
    override val isSearchable get() = false
    override val isDraggable get() = false

    override fun createCatalogFilter(catalog: Catalog): PhotoStyle = catalog.shadesPhotoStyle()
}
