/*
 * Turns a list of settings rows into RecyclerView items, choosing a layout, a view holder and a
 * binding for each row from its RowType. SettingsListItem wraps one Row: getLayoutResInternal
 * picks the layout, createViewHolderInternal looks up only the views that layout holds, and
 * bindViewHolderInternal copies the row's values into them. Interactive widgets have their
 * listener cleared before values are set and reattached in a runnable posted to the widget, so the
 * values set while binding are applied with no listener attached. selectedIndex is shared state
 * read during edit-text binding, and notifySelectionChanged rebinds a row so that read happens
 * again.
 */
package app.cart

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import com.talrerel.quadenix.android.interfaces.listeners.SettingsCallbacks
import app.support.AppResources
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.ItemAdapter
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import app.ui.rows.ButtonWithLabelRow
import app.ui.rows.ButtonsRow
import app.ui.rows.DecimalRow
import app.ui.rows.EditTextRow
import app.ui.rows.LicenseRow
import app.ui.rows.Row
import app.ui.rows.SettingsSwitch
import app.ui.rows.SettingsText
import app.ui.rows.SettingsTitle
import app.ui.rows.SliderRow
import app.ui.rows.SpinnerRow
import app.ui.rows.SubtitleRow
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.DecimalEditText
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelEditText
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Adapter for settings rows, with click routing and focus restoring. Items should be built with
 * createItem, since SettingsListItem is an inner class tied to this adapter.
 */
class SettingsAdapter(
    fragment: Fragment,
    val actions: SettingsCallbacks
) : ItemAdapter<SettingsAdapter.SettingsListItem>() {
    /**
     * Stores the fragment in fragmentRef as a WeakReference, so this adapter does not keep the
     * fragment reachable on its own.
     */
    init {
        fragmentRef = WeakReference(fragment)
    }

    /**
     * Adapter position of the edit-text row that should take focus when it is next bound; null
     * matches no position. Set it before calling notifySelectionChanged, because the posted
     * runnable in the EDIT_TEXT binding reads it when it runs.
     */
    var selectedIndex: Int? = null

    fun createItem(settingsItem: Row): SettingsListItem =
        SettingsListItem(settingsItem)

    /**
     * Forwards a click to actions.onItemClicked2 only for items whose type() is
     * ListItem.ItemKind.OTHER; clicks on any other kind are ignored. Returns false in every case.
     */
    override fun onItemClick(item: SettingsListItem, position: Int): Boolean {
        val settingsItem = item as SettingsListItem
        if (settingsItem.type() == ListItem.ItemKind.OTHER) {
            actions.onItemClicked2(settingsItem.content() as Row)
        }
        return false
    }

    /**
     * Holds the views of one settings row. Every field is nullable, and the row type given to the
     * constructor decides which are filled; binding dereferences with !!, so a field that the type
     * did not fill throws if it is used.
     */
    class SettingsViewHolder : CollapsibleViewHolder {
        var button1: TalrerelButton? = null
        var button2: TalrerelButton? = null
        var button3: TalrerelButton? = null
        var labelView: TalrerelTextView? = null
        var valueView: TextView? = null
        var switchView: SwitchCompat? = null
        var spinnerView: Spinner? = null
        var seekBarView: SeekBar? = null
        var previousView: View? = null
        var nextView: View? = null
        var editTextView: TalrerelEditText? = null
        var inputLayout: TextInputLayout? = null
        var decimalView: DecimalEditText? = null

        /**
         * Finds only the views that the layout for this row type contains. This must stay in step
         * with getLayoutResInternal and bindViewHolderInternal. SEPARATOR, EMPTY and TALREREL rows
         * look nothing up, and any type not listed throws IllegalArgumentException.
         */
        constructor(
            view: View,
            type: Row.RowType,
            parentAdapter: FlexibleAdapter<*>
        ) : super(view, parentAdapter) {
            when (type) {
                Row.RowType.SWITCH -> {
                    labelView = view.findViewById(R.id.item_settings_label)
                    switchView = view.findViewById(R.id.item_settings_switch)
                    // Tapping the label toggles the switch, which also fires whatever
                    // checked-change listener the last bind attached.
                    labelView!!.setOnClickListener { switchView!!.toggle() }
                }
                Row.RowType.SLIDER -> {
                    labelView = view.findViewById(R.id.item_settings_label)
                    seekBarView = view.findViewById(R.id.item_settings_slider)
                    valueView = view.findViewById(R.id.item_settings_text)
                    previousView = view.findViewById(R.id.item_settings_previous)
                    nextView = view.findViewById(R.id.item_settings_next)
                }
                Row.RowType.SPINNER -> {
                    labelView = view.findViewById(R.id.item_settings_label)
                    spinnerView = view.findViewById(R.id.item_settings_spinner)
                }
                Row.RowType.TITLE,
                Row.RowType.SUBTITLE,
                Row.RowType.LICENSE -> {
                    labelView = view.findViewById(R.id.item_settings_label)
                }
                Row.RowType.EDIT_TEXT -> {
                    labelView = view.findViewById(R.id.item_settings_label)
                    editTextView = view.findViewById(R.id.item_settings_edittext)
                    inputLayout = view.findViewById(R.id.item_settings_edittext_layout)
                }
                Row.RowType.DECIMAL -> {
                    labelView = view.findViewById(R.id.item_settings_label)
                    decimalView = view.findViewById(R.id.item_settings_decimal)
                }
                Row.RowType.BUTTONS -> {
                    button1 = view.findViewById(R.id.item_settings_button1)
                    button2 = view.findViewById(R.id.item_settings_button2)
                    button3 = view.findViewById(R.id.item_settings_button3)
                }
                Row.RowType.BUTTON_WITH_LABEL -> {
                    button1 = view.findViewById(R.id.item_settings_button1)
                    labelView = view.findViewById(R.id.item_settings_label)
                }
                Row.RowType.TEXT_VALUE -> {
                    labelView = view.findViewById(R.id.item_settings_label)
                    valueView = view.findViewById(R.id.item_settings_text)
                }
                Row.RowType.SEPARATOR,
                Row.RowType.EMPTY,
                Row.RowType.TALREREL -> {
                }
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }

        /**
         * Used for empty views; it looks up nothing, so all view fields stay null.
         */
        constructor(view: View, parentAdapter: FlexibleAdapter<*>) : super(view, parentAdapter)
    }

    /**
     * Inner class, so bindViewHolderInternal can read the adapter's selectedIndex and outer can
     * return the adapter.
     */
    inner class SettingsListItem : BaseListItem<Row, SettingsViewHolder> {
        constructor(row: Row) : super(row)

        constructor(
            isHorizontal: Boolean,
            itemType: Int
        ) : super(isHorizontal, itemType, false)

        /**
         * Holders are recycled across rows of the same layout, so each branch sets every value it
         * shows. The widget's old listener is cleared first so that recycled state does not reach
         * a listener, and the new one is set in a posted runnable, after this method returns.
         */
        @Suppress("LongMethod", "ComplexMethod")
        override fun bindViewHolderInternal(
            parentAdapter: FlexibleAdapter<*>,
            holder: SettingsViewHolder,
            position: Int,
            payloads: List<*>?
        ) {
            val viewHolder = holder as SettingsViewHolder
            val data = content() as Row
            when (data.type) {
                Row.RowType.SWITCH -> {
                    data as SettingsSwitch
                    viewHolder.labelView!!.text = data.label
                    viewHolder.switchView!!.setOnCheckedChangeListener(null)
                    viewHolder.switchView!!.isChecked = data.checked
                    viewHolder.switchView!!.post {
                        viewHolder.switchView!!.setOnCheckedChangeListener(data.listener)
                    }
                }
                Row.RowType.SLIDER -> {
                    data as SliderRow
                    viewHolder.labelView!!.text = data.label
                    viewHolder.seekBarView!!.setOnSeekBarChangeListener(null)
                    // Maps the row's range onto integer seek-bar units, truncating toward zero.
                    // Example: offset 0, scale 0.5 and step 10 give max 20, and a value of 3.7
                    // gives (3.7 - 0) / 0.5 = 7.4, so progress is 7.
                    viewHolder.seekBarView!!.max =
                        ((data.step - data.offset) / data.scale).toInt()
                    viewHolder.seekBarView!!.progress =
                        ((data.value - data.offset) / data.scale).toInt()
                    // Shows the value rounded half-up to data.decimals places, with no exponent
                    // notation; for example, a value of 3 with decimals 2 shows "3.00".
                    viewHolder.valueView!!.text = BigDecimal(data.value)
                        .setScale(data.decimals, RoundingMode.HALF_UP)
                        .toPlainString()
                    viewHolder.seekBarView!!.post {
                        viewHolder.seekBarView!!.setOnSeekBarChangeListener(data.listener)
                    }
                    // The previous and next buttons call the row's listener straight away; unlike
                    // the seek-bar listener, they are not deferred.
                    viewHolder.previousView!!.setOnClickListener { data.listener.onPrevious() }
                    viewHolder.nextView!!.setOnClickListener { data.listener.onNext() }
                }
                Row.RowType.SPINNER -> {
                    data as SpinnerRow
                    viewHolder.labelView!!.text = data.label
                    viewHolder.spinnerView!!.onItemSelectedListener = null
                    viewHolder.spinnerView!!.adapter = data.adapter
                    viewHolder.spinnerView!!.setSelection(data.selectedIndex, false)
                    viewHolder.spinnerView!!.post {
                        viewHolder.spinnerView!!.onItemSelectedListener = data.selectionListener
                    }
                }
                Row.RowType.TITLE -> {
                    data as SettingsTitle
                    viewHolder.labelView!!.text = data.text
                }
                Row.RowType.SUBTITLE -> {
                    data as SubtitleRow
                    viewHolder.labelView!!.text = data.text
                }
                Row.RowType.LICENSE -> {
                    data as LicenseRow
                    viewHolder.labelView!!.text = data.title
                }
                Row.RowType.EDIT_TEXT -> {
                    data as EditTextRow
                    viewHolder.labelView!!.text = data.label
                    // When enabled, the text is masked and the layout shows a password toggle
                    // icon. When not enabled, the text is shown as typed with suggestions off, and
                    // the transformation method is cleared so a recycled holder does not keep the
                    // mask.
                    if (data.enabled) {
                        viewHolder.inputLayout!!.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
                        viewHolder.editTextView!!.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        viewHolder.editTextView!!.transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    } else {
                        viewHolder.inputLayout!!.endIconMode = TextInputLayout.END_ICON_NONE
                        viewHolder.editTextView!!.inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        viewHolder.editTextView!!.transformationMethod = null
                    }
                    // Cleared before setText so that loading the row's text is not reported to a
                    // change listener as an edit.
                    viewHolder.editTextView!!.setEditTextListener(null)
                    viewHolder.editTextView!!.setText(data.text)
                    viewHolder.editTextView!!.post {
                        // Give focus back to the row the adapter marks as selected.
                        if (selectedIndex == position) {
                            viewHolder.editTextView!!.requestFocus()
                        }
                        viewHolder.editTextView!!.setEditTextListener(data.changeListener)
                    }
                }
                Row.RowType.DECIMAL -> {
                    data as DecimalRow
                    viewHolder.labelView!!.text = data.label
                    viewHolder.decimalView!!.setListener(null)
                    // The format and limits for this row's range are applied before the value,
                    // because a recycled holder may still carry another decimal row's range.
                    // data.value must be non-null here, or the !! throws.
                    viewHolder.decimalView!!.configureFormat(
                        data.range.precision,
                        data.range.scale,
                        data.range.maxValue,
                        data.range.minValue
                    )
                    viewHolder.decimalView!!.setValue(data.value!!)
                    viewHolder.decimalView!!.post {
                        viewHolder.decimalView!!.setListener(data.changeListener)
                    }
                }
                Row.RowType.TEXT_VALUE -> {
                    data as SettingsText
                    viewHolder.labelView!!.text = data.label
                    viewHolder.valueView!!.text = data.value
                }
                Row.RowType.BUTTONS -> {
                    data as ButtonsRow
                    // Only the first button is filled. Buttons 2 and 3 are hidden, and their text
                    // and click listeners are cleared on every bind.
                    viewHolder.button1!!.setText(data.button1Label)
                    viewHolder.button1!!.setOnClickListener(data.button1Listener)
                    viewHolder.button2!!.visibility = View.GONE
                    viewHolder.button2!!.setText(null)
                    viewHolder.button2!!.setOnClickListener(null)
                    viewHolder.button3!!.visibility = View.GONE
                    viewHolder.button3!!.setText(null)
                    viewHolder.button3!!.setOnClickListener(null)
                }
                Row.RowType.BUTTON_WITH_LABEL -> {
                    data as ButtonWithLabelRow
                    viewHolder.button1!!.setText(data.buttonText)
                    viewHolder.button1!!.setOnClickListener(data.buttonListener)
                    viewHolder.button1!!.isEnabled = data.enabled
                    viewHolder.labelView!!.text = data.label
                    // A blank label is hidden, so the button stands alone.
                    viewHolder.labelView!!.visibility =
                        if (data.label.isNotBlank()) View.VISIBLE else View.GONE
                    // A positive colorRes is loaded as a color state list. Otherwise the text
                    // color is reset to tertiaryTextColor, so a recycled holder does not keep an
                    // earlier row's color.
                    if (data.colorRes > 0) {
                        viewHolder.labelView!!.setTextColor(
                            AppCompatResources.getColorStateList(
                                viewHolder.labelView!!.context,
                                data.colorRes
                            )
                        )
                    } else {
                        viewHolder.labelView!!.setTextColor(
                            AppResources.getColorCompat(
                                viewHolder.labelView!!.context,
                                R.color.tertiaryTextColor
                            )
                        )
                    }
                }
                // Separator, empty and TALREREL rows show only their layout, so there is nothing
                // to bind.
                Row.RowType.SEPARATOR -> {
                }
                Row.RowType.EMPTY -> {
                }
                Row.RowType.TALREREL -> {
                }
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }

        /**
         * Picks one layout per row type. Any type listed here must also have a branch in the view
         * holder constructor and in bindViewHolderInternal; any other type throws
         * IllegalArgumentException.
         */
        override fun getLayoutResInternal(): Int {
            return when ((content() as Row).type) {
                Row.RowType.SWITCH -> R.layout.item_settings_switch
                Row.RowType.SLIDER -> R.layout.item_settings_slider
                Row.RowType.SPINNER -> R.layout.item_settings_spinner
                Row.RowType.TITLE -> R.layout.item_settings_title
                Row.RowType.SUBTITLE -> R.layout.item_settings_subtitle
                Row.RowType.SEPARATOR -> R.layout.item_settings_separator
                Row.RowType.TEXT_VALUE -> R.layout.item_settings_text
                Row.RowType.EMPTY -> R.layout.item_settings_empty
                Row.RowType.BUTTONS -> R.layout.item_settings_buttons
                Row.RowType.BUTTON_WITH_LABEL -> R.layout.item_settings_button_label
                Row.RowType.EDIT_TEXT -> R.layout.item_settings_edittext
                Row.RowType.LICENSE -> R.layout.item_settings_license
                Row.RowType.TALREREL -> R.layout.item_settings_talrerel
                Row.RowType.DECIMAL -> R.layout.item_settings_decimal
                else -> throw IllegalArgumentException("Unsupported settings item type")
            }
        }

        override fun createViewHolderInternal(
            parentAdapter: FlexibleAdapter<*>,
            view: View
        ): SettingsViewHolder {
            // Passes this item's own row type, so the views looked up match the layout chosen in
            // getLayoutResInternal.
            return SettingsViewHolder(view, (content() as Row).type, parentAdapter)
        }

        override fun createEmptyViewHolderInternal(
            parentAdapter: FlexibleAdapter<*>,
            view: View
        ): SettingsViewHolder = SettingsViewHolder(view, parentAdapter)

        // For EditTextFocusRunnable.
        val outer: SettingsAdapter get() = this@SettingsAdapter
    }

    // For ScreenshotIndexAction: the line at [index] is bound again, which gives its field the
    // focus now that it is the selected one.
    fun notifySelectionChanged(index: Int) = notifyItemChanged(index)
}
