/*
 * Builds or reuses TextInputLayout inputs. createInput, which create, createTextInput and
 * createField all go through, takes a layout of the requested type from the caller's pool or
 * builds a new one. It then resets the input's text, focus selection and focus listener, and sets
 * the label as hint. A layout's tag holds its InputType, which is how takeFromPool matches kinds.
 * configure separately ties an edit text's focus to a pair of edit and validate icons.
 */
package app.showcase

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.util.views.DecimalEditText
import com.talrerel.quadenix.android.util.views.TalrerelEditText

/**
 * Builds the labelled inputs of the app's forms (search fields, project details): an edit text
 * inside a [TextInputLayout] whose hint is the label. A form that clears and rebuilds its fields
 * hands a pool of views it removed; an input of the right kind is taken back from it instead of
 * being built again. The input is not added to its parent: the caller places it.
 */
class InputFactory {

    /** The kinds of input the factory builds. */
    enum class InputType {
        /** Free text. */
        TEXT,

        /** A decimal number ([DecimalEditText]). */
        NUMBER,

        // For AddTagInputAction: a text with suggestions (the project tags already used).
        /** Free text offering suggestions as it is typed. */
        AUTOCOMPLETE_TEXT
    }

    /** A built input: its layout (the view to place) and its edit text. */
    class InputWrapper(private val layout: TextInputLayout, private val editText: EditText) {
        /**
         * view(), rootView() and inputLayout() all return the same layout.
         */
        fun view(): View = layout
        fun rootView(): View = layout
        fun inputLayout(): TextInputLayout = layout
        fun editText(): EditText = editText
    }

    /** A text input labelled [label] for [parent], its focus changes sent to [listeners]. */
    fun create(
        parent: ViewGroup,
        label: String,
        pooledViews: MutableList<View>?,
        vararg listeners: View.OnFocusChangeListener
    ): InputWrapper = createInput(parent, label, false, InputType.TEXT, pooledViews, *listeners)

    companion object {
        // INSTANCE is a Java field and the @JvmStatic functions are static methods, so Java
        // callers need no Companion.
        @JvmField
        val INSTANCE = InputFactory()

        /**
         * An input of [type] labelled [label] for [parent], taken from [pooledViews] when one of
         * that type is there.
         * @param selectOnFocus whether the input selects its whole text when it gets the focus, so
         * that typing replaces it (numbers)
         */
        @JvmStatic
        fun createInput(
            parent: ViewGroup,
            label: String,
            selectOnFocus: Boolean,
            type: InputType,
            pooledViews: MutableList<View>?,
            vararg listeners: View.OnFocusChangeListener
        ): InputWrapper {
            // With a null pool, or with no input of this type in it, a new layout is built.
            val layout = takeFromPool(pooledViews, type) ?: newLayout(parent, type)
            // layout.editText is the EditText that newLayout added as a child; a layout without
            // one would throw here.
            val editText = layout.editText!!
            // A pooled input keeps its previous text and listeners: both are reset.
            editText.setText("")
            editText.setSelectAllOnFocus(selectOnFocus)
            // Several listeners are merged into one that calls them in the given order; with none,
            // any listener a pooled input kept is cleared.
            editText.onFocusChangeListener = if (listeners.isEmpty()) null else
                View.OnFocusChangeListener { view, hasFocus ->
                    listeners.forEach { it.onFocusChange(view, hasFocus) }
                }
            // The hint is set on every call, since a pooled layout still shows its previous label.
            layout.hint = label
            return InputWrapper(layout, editText)
        }

        /** A text input labelled [label] for [parent] (see [createInput]). */
        @JvmStatic
        fun createTextInput(
            parent: ViewGroup,
            label: String,
            pooledViews: MutableList<View>?,
            vararg listeners: View.OnFocusChangeListener
        ): InputWrapper = createInput(parent, label, false, InputType.TEXT, pooledViews, *listeners)

        /** Removes from [pool] and returns a layout holding an input of [type], if any. */
        private fun takeFromPool(pool: MutableList<View>?, type: InputType): TextInputLayout? {
            // Only a TextInputLayout whose tag equals the type matches, and the first match in
            // pool order is taken.
            val layout = pool?.firstOrNull { it is TextInputLayout && it.tag == type } as TextInputLayout?
                ?: return null
            // Removing the layout from the pool keeps it from being handed out twice. Detaching it
            // from its old parent lets the caller add it elsewhere, since Android refuses to add a
            // view that already has a parent.
            pool!!.remove(layout)
            (layout.parent as? ViewGroup)?.removeView(layout)
            return layout
        }

        private fun newLayout(parent: ViewGroup, type: InputType): TextInputLayout {
            val context = parent.context
            val layout = TextInputLayout(context)
            // The type marks the layout, so that the pool gives it back for the same kind only.
            layout.tag = type
            // Each type gets its own EditText class; TEXT and AUTOCOMPLETE_TEXT are made
            // single-line, and NUMBER is left as DecimalEditText builds it.
            val editText: EditText = when (type) {
                InputType.NUMBER -> DecimalEditText(context)
                InputType.TEXT -> TalrerelEditText(context).apply { setSingleLine() }
                InputType.AUTOCOMPLETE_TEXT -> AppCompatAutoCompleteTextView(context).apply { setSingleLine() }
            }
            // Adding the EditText as a child is what makes layout.editText return it in
            // createInput.
            layout.addView(
                editText,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            return layout
        }

        // For DimensionsInputInflater.
        /**
         * Shows [editIcon] while [editText] is not focused and [validateIcon] while it is; a tap on
         * the edit icon focuses the input, a tap on the validate icon leaves it (which commits it).
         */
        @JvmStatic
        fun configure(editText: EditText, editIcon: View, validateIcon: View) {
            // update shows exactly one of the two icons for a given focus state.
            val update = { focused: Boolean ->
                editIcon.visibility = if (focused) View.GONE else View.VISIBLE
                validateIcon.visibility = if (focused) View.VISIBLE else View.GONE
            }
            // Run once first so the icons match the current focus before any change.
            update(editText.hasFocus())
            // This replaces any focus listener the edit text had, such as one createInput set,
            // since a view holds only one.
            editText.setOnFocusChangeListener { _, hasFocus -> update(hasFocus) }
            editIcon.setOnClickListener { editText.requestFocus() }
            validateIcon.setOnClickListener { editText.clearFocus() }
        }

        // For AddTagInputAction: the project's tag input, placed by the caller through [TextInputField.layout].
        /** An input of [type] labelled [label] for [parent] (see [createInput]), as a [TextInputField]. */
        @JvmStatic
        fun createField(
            parent: ViewGroup,
            label: String,
            selectOnFocus: Boolean,
            type: InputType,
            pooledViews: MutableList<View>?,
        ): TextInputField {
            // No focus listeners are passed, so the input's focus listener is cleared.
            val wrapper = createInput(parent, label, selectOnFocus, type, pooledViews)
            return TextInputField(wrapper.inputLayout(), wrapper.editText())
        }
    }

    // For AddTagInputAction and AddTagClickListener.
    /** A built input as the project's tag row holds it: the layout to place, and its edit text. */
    class TextInputField(val layout: TextInputLayout, val editText: EditText)
}
