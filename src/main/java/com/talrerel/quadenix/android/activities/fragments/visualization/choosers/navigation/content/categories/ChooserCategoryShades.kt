/*
 * Binds the base category chooser to the shades navigation type. Its title is the no_shade string,
 * fetched lazily on first read and then kept.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.content.categories

import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigationShades
import com.talrerel.quadenix.android.optimumvariance.R

class ChooserCategoryShades : ChooserCategories_Base(ChooserNavigationShades.chooserType) {

    private val emptyLabel by lazy { zzds.b0(this, R.string.no_shade) }

    override val title get() = emptyLabel
}
