/*
 * Binds a furniture's variants to a spinner. The variant layout is hidden when the furniture has
 * no variants. Otherwise an adapter is filled with the available variants and the preferred one is
 * preselected. Only after that is a selection listener attached, through a posted runnable. The
 * listener writes each later choice back with selectVariant and then calls the caller's callback.
 */
package app.support

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.quadenix.core.model.objects.server.FurnitureVariant

object VariantSpinnerBinder {
    fun bindVariants(
        furniture: ConfigurationViewFurniture,
        variantLayout: View,
        variantSpinner: Spinner,
        listener: () -> Unit
    ) {
        if (furniture.hasVariants()) {
            variantLayout.visibility = View.VISIBLE
            // The old listener is cleared so that the adapter swap and setSelection below do not
            // reach a previous binding.
            variantSpinner.onItemSelectedListener = null
            // availableVariants() pairs the preferred variant (first) with the list (second). A
            // null list throws here.
            val variants = furniture.availableVariants().second!!
            val preferredVariant: FurnitureVariant? = furniture.availableVariants().first
            val adapter = ArrayAdapter(
                variantSpinner.context,
                R.layout.util_spinner_tiny,
                variants
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            variantSpinner.adapter = adapter
            // For example, with variants [A, B, C] and preferred B, the index is 1. With no
            // preference, the first item is selected.
            val selectedIndex = if (preferredVariant == null) {
                0
            } else {
                variants.indexOf(preferredVariant)
            }
            // Passing false selects without animation.
            variantSpinner.setSelection(selectedIndex, false)
            // The listener is attached only in this posted runnable, so no listener is set at the
            // time of the setSelection call above.
            variantSpinner.post(VariantSelectionRunnable(variantSpinner, variants, furniture, listener))
        } else {
            variantLayout.visibility = View.GONE
        }
    }

    /**
     * Holds the bound spinner, list, furniture and callback. The listener it installs reads them
     * back through this object.
     */
    private class VariantSelectionRunnable(
        private val spinner: Spinner,
        private val variants: List<*>,
        private val furniture: ConfigurationViewFurniture,
        private val listener: () -> Unit
    ): Runnable {
        override fun run() {
            spinner.onItemSelectedListener = VariantItemSelectedListener(this)
        }

        private class VariantItemSelectedListener(
            private val runnable: VariantSelectionRunnable
        ): AdapterView.OnItemSelectedListener {
            /**
             * Clearing the selection changes nothing in the furniture.
             */
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A position outside the list skips selectVariant, but the callback below still
                // runs.
                if (runnable.variants.size > position) {
                    runnable.furniture.selectVariant(runnable.variants[position] as FurnitureVariant)
                }
                runnable.listener.invoke()
            }
        }
    }
}
