/*
 * Attaches suggestion adapters to form fields: each map entry's adapter goes to the owner's field
 * under the same key, but only if that field exists and is an AutoCompleteTextView.
 */
package app.support

import android.widget.AutoCompleteTextView
import android.widget.ArrayAdapter
import io.reactivex.rxjava3.functions.Consumer

/** Provide appropriate adapter to each tag category */
class AdapterSetter<T : Any>(private val owner: LocalTagsLoader) : Consumer<T> {
  override fun accept(adapters: T) {
    @Suppress("UNCHECKED_CAST")
    if (!owner.editTexts.isEmpty()) {
      (adapters as Map<ProjectFormFields.InputField, ArrayAdapter<String>>).forEach { entry ->

        owner.editTexts[entry.key]?.also { editText ->
          if (editText is AutoCompleteTextView) {
            editText.setAdapter(entry.value)
          }
        }
      }
    }
  }
}
