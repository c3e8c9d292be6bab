/*
 * Shade items chooser on the shades navigation type. It has its own horizontal margin and picks
 * its column count by mini mode. Dragging is allowed only in mini mode, and the list is never
 * sectioned. The photo style comes from the catalog's shade style.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import app.text.util.PhotoStyle
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.server.Catalog

class ChooserItemsShades : ChooserItems_Base(ChooserNavigationShades.chooserType) {

    private val emptyLabel by lazy { zzds.b0(this, R.string.no_shade) }

    override val horizontalMargin get() = resources.getDimensionPixelOffset(R.dimen.part_chooser_shade_margins)


    override val columnCount
        get() = context!!.resources.getInteger(
            if (isMiniMode) R.integer.part_chooser_mini_shades_recyclers_columns
            else R.integer.part_chooser_shades_recyclers_columns
        )

    /**
     * Read from the display_circular_shade_photos boolean resource, so it follows resource
     * qualifiers rather than mini mode.
     */
    override val isSearchable get() = resources.getBoolean(R.bool.display_circular_shade_photos)
    override val isDraggable get() = isMiniMode

    override val title get() = emptyLabel

    override val isSectioned get() = false
    override fun createCatalogFilter(catalog: Catalog): PhotoStyle = catalog.shadesPhotoStyle()
}
