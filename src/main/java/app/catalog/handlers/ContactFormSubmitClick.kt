/*
 * Click listener for submitting the contact form; it passes the host's outer object to
 * CatalogContactFormFragment.bindForm.
 */
package app.catalog.handlers

import android.view.View
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment

class ContactFormSubmitClick @JvmOverloads constructor(private val holder: ContactFormHost) : View.OnClickListener {
  override fun onClick(view: View) {
    CatalogContactFormFragment.bindForm(holder.outer)
  }
}
