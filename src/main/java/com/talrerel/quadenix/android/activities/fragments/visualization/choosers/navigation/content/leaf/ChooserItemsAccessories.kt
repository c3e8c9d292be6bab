/*
 * Accessory items chooser on the accessories navigation type. Column counts come from integer
 * resources, with a separate value for mini mode. Sectioning and dragging are enabled only in mini
 * mode. It is never searchable and takes its photo style from the catalog's accessory style.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.leaf

import app.text.util.PhotoStyle
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationAccessories
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.server.Catalog

class ChooserItemsAccessories : ChooserItems_Base(ChooserNavigationAccessories.chooserType) {

    private val emptyLabel by lazy { zzds.b0(this, R.string.no_accessory) }

    /**
     * context!! throws when the fragment is not attached.
     */
    override val columnCount
        get() = context!!.resources.getInteger(
            if (isMiniMode) R.integer.part_chooser_mini_accessories_recyclers_columns
            else R.integer.part_chooser_accessories_recyclers_columns
        )

    override val isSectioned get() = isMiniMode
    override val isDraggable
        get() = isMiniMode

    override val title get() = emptyLabel

    override val isSearchable get() = false
    override fun createCatalogFilter(catalog: Catalog): PhotoStyle = catalog.accessoriesPhotoStyle()
}
