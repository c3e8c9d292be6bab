/*
 * Clears one photo slot of the contact form by nulling the Uri at its index and hiding that slot's
 * preview and clear button.
 */
package app.catalog.handlers

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelImageView

class ContactPhotoClearClick @JvmOverloads constructor(
    private val fragment: CatalogContactFormFragment,
    private val index: Int,
    private val imageView: TalrerelImageView,
    private val clearButton: TalrerelImageButton
) : View.OnClickListener {
  override fun onClick(view: View) {
    // Setting null instead of removing keeps the other slots at their indexes and lets the pick
    // handler fill this slot again.
    fragment.photoUris.set(index, null)
    imageView.visibility = View.GONE
    clearButton.visibility = View.GONE
  }
}
