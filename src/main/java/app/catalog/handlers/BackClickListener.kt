/*
 * Click listener that forwards a tap to the owning catalog fragment's activity as a back press.
 */
package app.catalog.handlers

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogFragment

class BackClickListener(
    private val owner: CatalogFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.requireActivity().onBackPressed()
    }
}
