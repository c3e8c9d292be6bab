/*
 * Refreshes the given interactive image view each time the data set it observes reports a change.
 */
package app.showcase

import android.database.DataSetObserver
import com.talrerel.quadenix.android.util.views.InteractiveImageView

class AdapterChangeObserver(private val imageView: InteractiveImageView) :
    DataSetObserver() {

    override fun onChanged() {
        super.onChanged()
        InteractiveImageView.refresh(imageView)
    }
}
