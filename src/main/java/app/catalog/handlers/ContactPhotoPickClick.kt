/*
 * Fills one empty photo slot of the contact form. It launches the image picker and, on success
 * with a Uri, loads the image into the preview, stores the Uri at the slot index, and shows the
 * preview and clear button.
 */
package app.catalog.handlers

import android.app.Activity
import android.view.View
import com.bumptech.glide.Glide
import com.github.dhaval2404.imagepicker.ImagePicker
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelImageView

class ContactPhotoPickClick @JvmOverloads constructor(
    private val fragment: CatalogContactFormFragment,
    private val index: Int,
    private val imageView: TalrerelImageView,
    private val clearButton: TalrerelImageButton
) : View.OnClickListener {
  override fun onClick(view: View) {
    // Taps on an occupied slot are ignored until that slot is cleared.
    if (fragment.photoUris.get(index) != null) return
    // Limits the picked image to 500 KB
    ImagePicker.Builder(fragment)
        .compress(500)
        .start { resultCode, data ->
            var uri = data?.data
            // A cancelled or failed pick leaves the slot and its views unchanged.
            if (resultCode == Activity.RESULT_OK && uri != null) {
              fragment.let {
                Glide.with(it).load(uri).centerCrop().into(imageView)
                it.photoUris[index] = uri
                imageView.visibility = View.VISIBLE
                clearButton.visibility = View.VISIBLE
              }
            }
        }
  }
}
