/*
 * Shows and collects the width, height and depth of a niche for a parametric catalog item.
 * onCreateView adds the input fields and the depth radio toggle to a grid, then fills each field
 * from the controller's parametric data. If that value is missing, out of range or zero, it falls
 * back to the last valid entry in the shared DEFAULT_VALUES map, then to the configuration
 * default. validateSelection reads the fields back, writes in-range values or null to the
 * parametric data and updates DEFAULT_VALUES. Each DimensionField takes its range, error text,
 * hint and input length from the ParametricConfiguration, using the Optissime or classic limits
 * according to the display mode.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.gridlayout.widget.GridLayout
import com.google.android.gms.internal.measurement.zzds
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.quadenix.android.util.views.DecimalEditText
import com.talrerel.quadenix.core.model.enums.furniture.ParametricType
import com.talrerel.quadenix.core.model.objects.server.ParametricConfiguration
import app.catalog.handlers.DimensionsInputInflater
import app.catalog.handlers.ParametricDepthToggle
import app.catalog.handlers.RadioInflater
import app.catalog.handlers.TextInflater
import app.search.panel.catalog.CatalogControllerParametric.ParametricData
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.BigDecimals as ParametricDimension
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.BigDecimals.DEPTH
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.BigDecimals.HEIGHT
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.BigDecimals.WIDTH
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers as ParametricKey
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers.ITEM_COUNT
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers.ITEM_WIDTH
import app.showcase.BaseViewHolder
import app.support.AnimationMode
import java.math.BigDecimal

class CatalogParametricDimensionsFragment : CatalogParametricBaseFragment<CatalogParametricDimensionsFragment.DimensionsViewHolder>() {
    /**
     * Holds the grid, the depth radio group and the input fields keyed by dimension for one
     * created view.
     */
    class DimensionsViewHolder(view: View) : ParametricViewHolder(view) {
        val gridLayout by lazy { findView(R.id.fragment_parametric_dimensions_grid) as GridLayout }
        /**
         * Cleared in onDestroy2 so that fields from a destroyed view are not read or written after
         * the view is recreated.
         */
        val fieldsByKey = mutableMapOf<ParametricDimension, DimensionField>()
        val radioGroup by lazy { findView(R.id.fragment_parametric_radiogroup) as RadioGroup }
        override fun onDestroy2() {
            fieldsByKey.clear()
        }

        override fun onCreate2(savedInstanceState: Bundle?) {
        }
    }

    override fun getLayoutResId(): Int =
        R.layout.fragment_parametric_dimensions

    override fun createContentHolder(rootView: View): DimensionsViewHolder = DimensionsViewHolder(rootView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        withContentHolder<DimensionsViewHolder> {
            // Tablets in landscape show the fields in two columns; every other layout stacks them
            // in one column.
            gridLayout.columnCount = if (isTablet && isLandscape) 2 else 1

            // In Optissime mode the height input is replaced by text, and validateSelection later
            // sets the height from the configuration default.
            if (isOptissime) {
                runOnView(TextInflater(this@CatalogParametricDimensionsFragment, inflater))
            } else {
                addInflatedField(inflater, ParametricDimension.HEIGHT)
            }

            addInflatedField(inflater, ParametricDimension.WIDTH)

            runOnView(RadioInflater(this@CatalogParametricDimensionsFragment, inflater))

            addInflatedField(inflater, ParametricDimension.DEPTH)

            // The radio group is read only after RadioInflater has run. The depth field is added
            // before the toggle, so the toggle starts in a state that matches the current radio
            // choice.
            val initialState = radioGroup.checkedRadioButtonId == R.id.fragment_parametric_radio_yes
            runOnView(ParametricDepthToggle(initialState, AnimationMode.INSTANT))
        }

        // Values are filled in a second pass, after the fields above have been added to
        // fieldsByKey.
        runOnViewLayout {
            for ((key, field) in it.fieldsByKey) {
                // Hint animation is turned off while the text is set programmatically and turned
                // back on afterwards.
                field.layout.setHintAnimationEnabled(false)
                var value: BigDecimal? = controller!!.parametric.data.getDimension(key)
                // A stored depth of BigDecimal.ZERO, which validateSelection writes when "no
                // depth" is chosen, counts as unset. The field is then refilled from the
                // remembered value or the configuration default instead of showing 0.
                if (!field.isValid(value) || value == BigDecimal.ZERO) {
                    value = DEFAULT_VALUES[key]
                    if (!field.isValid(value)) {
                        value = field.defaultValue
                    }
                }
                if (value != null) {
                    field.editText.setValue(value)
                } else {
                    // Reached only when both fallbacks are null, which leaves the field empty.
                    field.editText.setText(null)
                }
                field.layout.setHintAnimationEnabled(true)
                // Passing an empty willSelect set clears the error text on every field.
                updateSelection(emptySet(), emptySet())
            }
        }
        return view
    }

    override fun validateSelection() {
        withContentHolder<DimensionsViewHolder> {
            val parametricData = controller!!.parametric.data

            // The "yes" radio button means the niche has no depth: depth is stored as zero
            val noDepth = radioGroup.checkedRadioButtonId == R.id.fragment_parametric_radio_yes

            for ((key, field) in fieldsByKey) {
                // With "no depth" checked, depth is stored as zero without reading its field, even
                // if the field holds an out-of-range number.
                var value = if (key == DEPTH && noDepth) BigDecimal.ZERO else null
                if (value == null) {
                    // The entered text is committed, then dropped to null if it is outside the
                    // field's inclusive range. For example, with a width range of 400–3000, an
                    // entry of 3200 is stored as null.
                    value = field.editText.commitValue(true)
                    if (!field.isValid(value)) {
                        value = null
                    }
                }
                parametricData.setDimension(key, value)
                if (value != null && value != BigDecimal.ZERO) {
                    // Only non-zero valid values are remembered, so a "no depth" zero or an
                    // invalid entry removes the earlier remembered default for that key.
                    DEFAULT_VALUES[key] = value
                } else {
                    DEFAULT_VALUES.remove(key)
                }
            }
            parametricData.parametricType = if (isOptissime) ParametricType.OPTIMUM_OPTISSIME else ParametricType.OPTIMUM_CLASSIC
            if (isOptissime) {
                // Optissime always stores the configuration's default height, whatever value the
                // loop above wrote for HEIGHT.
                parametricData.setDimension(HEIGHT, catalogItem.parametricConfiguration!!.optissimeHeightDefault)
            }
        }
    }

    override fun refresh() {
        controller?.also {
            with(it.parametric.data) {
                // The item count and item width are cleared before reloading, so values that
                // depended on the earlier dimensions are not kept.
                setKeyValue(ITEM_COUNT, null)
                setKeyValue(ITEM_WIDTH, null)
            }
            it.parametric.load(catalogItem)
        }
    }

    override fun updateSelection(willSelect: Set<ParametricDimension>,
                                 willUnSelect: Set<ParametricKey>) {
        withContentHolder<DimensionsViewHolder> {
            for (dimension in ParametricDimension.values()) {
                fieldsByKey[dimension]?.run {
                    // Dimensions in willSelect show their range error message, and all other
                    // fields have their error cleared.
                    layout.error = if (willSelect.contains(dimension)) errorMessage else null
                }
            }
        }
    }

    override fun getValidateText(): String =
        getString(R.string.next)

    /**
     * Width, height and depth are the dimension attributes this step edits.
     */
    override fun getAttributes(): Array<ParametricDimension> =
        arrayOf(WIDTH, HEIGHT, DEPTH)

    override fun getTitle(): String =
        getString(R.string.dimensions_of_the_niche)

    /**
     * This step has no integer attributes.
     */
    override fun getAttributeValues(): Array<ParametricKey> =
        arrayOf<ParametricKey>()

    /**
     * Holds one dimension's input views together with the allowed range, default value, hint and
     * error text for the current mode.
     */
    class DimensionField(
            val view: View,
            val layout: TextInputLayout,
            val editText: DecimalEditText,
            key: ParametricDimension,
            configuration: ParametricConfiguration,
            isOptissime: Boolean) {
        val minValue: BigDecimal
        val maxValue: BigDecimal
        val defaultValue: BigDecimal
        val hint: String
        val errorMessage: String

        init {
            val hintRes: Int
            // For each dimension, the Optissime flag chooses between the Optissime and classic
            // minimum and maximum. The error message embeds these bounds truncated to whole
            // numbers.
            when (key) {
                DEPTH -> {
                    if (isOptissime) {
                        minValue = configuration.optissimeDepthMin
                        maxValue = configuration.optissimeDepthMax
                    } else {
                        minValue = configuration.depthMin
                        maxValue = configuration.depthMax
                    }
                    hintRes = R.string.depth
                    errorMessage = zzds.a0(layout.context, R.string.sentence_invalid_depth, minValue.toInt(), maxValue.toInt())
                }
                HEIGHT -> {
                    if (isOptissime) {
                        minValue = configuration.optissimeHeightMin
                        maxValue = configuration.optissimeHeightMax
                    } else {
                        minValue = configuration.heightMin
                        maxValue = configuration.heightMax
                    }
                    hintRes = R.string.height
                    errorMessage = zzds.a0(layout.context, R.string.sentence_invalid_height, minValue.toInt(), maxValue.toInt())
                }
                WIDTH -> {
                    if (isOptissime) {
                        minValue = configuration.optissimeWidthMin
                        maxValue = configuration.optissimeWidthMax
                    } else {
                        minValue = configuration.widthMin
                        maxValue = configuration.widthMax
                    }
                    hintRes = R.string.width
                    errorMessage = zzds.a0(layout.context, R.string.sentence_invalid_width, minValue.toInt(), maxValue.toInt())
                }
                else -> throw IllegalArgumentException("Unsupported big decimal key : $key")
            }
            defaultValue = when (key) {
                DEPTH -> if (isOptissime) configuration.optissimeDepthDefault else configuration.depthDefault
                HEIGHT -> if (isOptissime) configuration.optissimeHeightDefault else configuration.heightDefault
                WIDTH -> if (isOptissime) configuration.optissimeWidthDefault else configuration.widthDefault
            }
            // Example: with min 300.5 and max 2500, the hint range shows 300 and 2500, and
            // maxLength is 4.
            val minInt = minValue.toInt()
            val maxInt = maxValue.toInt()
            val maxIntString = maxInt.toString()
            val maxLength = maxIntString.length
            val sb = StringBuilder(50)
            sb.append(zzds.a0(layout.context, hintRes))
            sb.append(" (")
            sb.append(BigDecimal(minInt))
            sb.append(" - ")
            sb.append(maxInt)
            sb.append(" ")
            sb.append(zzds.a0(layout.context, R.string.mm))
            sb.append(")")

            hint = zzds.J(sb.toString())
            // The length filter counts every typed character, including a decimal separator. With
            // maxLength 4, an entry such as 250.5 is cut to four characters.
            editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }

        // Both bounds are inclusive and compared with compareTo, so 2500.00 is accepted when the
        // maximum is 2500; null is never valid.
        fun isValid(value: BigDecimal?) = value != null && value >= minValue && value <= maxValue
    }

    companion object {
        // Last valid values entered by the user, reused as defaults for the fields
        private val DEFAULT_VALUES = HashMap<ParametricDimension, BigDecimal>()

        /**
         * Optissime mode is decided only by the catalog item's display mode.
         */
        private val CatalogParametricDimensionsFragment.isOptissime: Boolean
            get() = catalogItem.displayMode == CatalogItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME

        private fun CatalogParametricDimensionsFragment.addInflatedField(
                inflater: LayoutInflater,
                key: ParametricDimension
        ) {
            runOnView(DimensionsInputInflater(this, inflater, key))
        }

        private fun CatalogParametricDimensionsFragment.addInstantRadio(
                initialState: Boolean,
                animationMode: AnimationMode
        ) {
            runOnView(ParametricDepthToggle(initialState, animationMode))
        }

        // For the catalog handlers (TextInflater, DimensionsInputInflater, RadioCheckedListener).
        /** Whether [fragment] shows the Optissime dimensions (no height field). */
        @JvmName("isOptissimeOf")
        fun isOptissime(fragment: CatalogParametricDimensionsFragment): Boolean = fragment.isOptissime

        // For RadioCheckedListener.
        /** Collapses or expands [fragment]'s depth field with [animationMode]. */
        @JvmName("addInstantRadioTo")
        fun addInstantRadio(fragment: CatalogParametricDimensionsFragment, initialState: Boolean, animationMode: AnimationMode) =
            fragment.addInstantRadio(initialState, animationMode)
    }
}
