/*
 * Builds a search form inside a GridLayout and moves its values to and from a `Search` state
 * object. `BaseSearchPanel` lays out one or two inputs per field, switches between a simple and an
 * advanced field list, and fades the panel and its buttons in and out. `setSearchState` has to run
 * before `onCreate2`, because that is where the column count, the view registry and the baseline
 * state hash are set, and the grid pass depends on all three. `populateFields` then creates the
 * inputs. `fillFieldTexts` copies the field values into them, and `applyFieldValues` writes them
 * back and reports whether anything changed. `ButtonStates` and `ButtonsAnimator` track button
 * visibility for the screen that hosts the panel.
 */
package app.search.panel

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.fragment.app.FragmentManager
import androidx.gridlayout.widget.GridLayout
import app.navigation.NavigationFragmentFactory
import app.showcase.BaseViewHolder
import app.showcase.InputFactory
import app.support.AnimationMode
import app.support.AnimationType
import app.support.AppResources
import app.support.ViewAnimator
import app.support.ViewUtils
import app.text.util.Pair2
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.DecimalEditText
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.enums.fields.FieldSearchType
import com.talrerel.quadenix.core.model.enums.fields.FieldType
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Field
import com.talrerel.quadenix.core.model.objects.runtime.search.generic.Search
import java.io.Serializable
import java.math.BigDecimal

/**
 * Contract for a screen that combines a search panel with an item list, indexed search opening,
 * per-button active state and item callbacks.
 */
interface SearchPanel<ITEM, BUTTON : Enum<*>> : ScreenHost, ItemList<ITEM>, ViewRegistry {
    fun openSearch(index: Int, openingMode: BaseFragment.OpeningMode, fragmentManager: FragmentManager)
    fun setButtonState(button: BUTTON, active: Boolean)
    fun hideSearch()

    fun onItemSelected(item: Any?)
    fun onItemChanged(item: Any?)
    fun onButtonClick(button: BUTTON)

    fun showItem(item: ITEM)

    /**
     * A view holder that renders the search fields of a `Search<FIELD>` into a grid. Subclasses
     * supply the field lists, the labels and the span rules.
     */
    abstract class BaseSearchPanel<FIELD : Field<PREDEFINED>, PREDEFINED : Enum<*>>(view: android.view.View) : BaseViewHolder(view) {
        // These values are set by `setSearchState` and cleared again in `onDestroy2`.
        private var searchState: Search<FIELD>? = null
        private var viewPool: ViewRegistry? = null
        internal var onApplyListener: (() -> Unit)? = null
        private var onResetListener: (() -> Unit)? = null
        // `showLabels` is passed to the subclass span callbacks and is not used in any other way
        // here.
        private var showLabels: Boolean = false
        private var delayed: Boolean = false
        private var advanced: Boolean = false
        private var canToggle: Boolean = false
        // This stays 0 until `setSearchState` sets it to 2. `populateFields` uses it as a divisor
        // and as a modulus.
        private var columnCount: Int = 0
        var visible: Boolean = false
            private set
        // Records the `stateHashCode` from the last apply, or from `setSearchState`.
        // `applyFieldValues` compares against it to detect a change.
        private var lastStateHash: Int = 0

        // The only work posted to this handler is the delayed grid population. That is why
        // clearing all of its callbacks is used to cancel a pending rebuild.
        private val handler = Handler()
        private val backgroundView: View by lazy { view.findViewById<View>(R.id.string_search_background) }
        internal val gridView: GridLayout by lazy { view.findViewById<GridLayout>(R.id.string_search_grid) }
        private val advancedView: TextView by lazy { view.findViewById<TextView>(R.id.string_search_advanced) }
        private val applyView: TextView by lazy { view.findViewById<TextView>(R.id.string_search_apply) }
        private val resetView: TextView by lazy { view.findViewById<TextView>(R.id.string_search_reset) }
        private val containerView: View by lazy { view.findViewById<View>(R.id.string_search_container) }
        private val buttonsView: View by lazy { view.findViewById<View>(R.id.string_search_buttons) }
        private val innerBackgroundView: View by lazy { view.findViewById<View>(R.id.string_search_innerbackground) }
        // Maps each field on screen to its inputs: one for SIMPLE fields, two (min, max) for
        // MINMAX fields. It is rebuilt on each `populateFields` call.
        private val fieldTexts = mutableMapOf<FIELD, Array<EditText>>()
        // These are the left, top, right and bottom paddings for description labels: only the top
        // padding is non-zero, 16dp converted to pixels.
        private val padding: IntArray by lazy {
            intArrayOf(
                0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.resources.displayMetrics).toInt(),
                0, 0
            )
        }

        // Hook called once per `populateFields` pass, after every input for the current mode
        // exists.
        open protected fun onFieldsReady(fieldTexts: Map<FIELD, Array<EditText>>) {}

        abstract protected val simpleFields: List<FIELD>
        abstract protected val advancedFields: List<FIELD>
        abstract protected val hasSimpleFields: Boolean
        abstract protected val canUseAdvanced: Boolean

        override fun onCreate2(savedInstanceState: Bundle?) {
            // With `visible` already true from `setSearchState`, this instant hide gets past the
            // early return in `animateVisibility`, so the panel starts hidden.
            animateVisibility(false, AnimationMode.INSTANT)
            backgroundView.setOnClickListener { if (onApplyListener != null) onApplyListener?.invoke() }
            applyView.setOnClickListener { if (onApplyListener != null) onApplyListener?.invoke() }
            // The toggle is offered only when both modes have content. A panel with no simple
            // fields starts in, and stays in, advanced mode.
            canToggle = hasSimpleFields && canUseAdvanced
            advanced = !hasSimpleFields
            updateAdvancedToggle(false)
            advancedView.setOnClickListener {
                advanced = !advanced
                // This cancels any pending population before the mode flips, so a rebuild queued
                // for the old mode cannot run later.
                handler.removeCallbacksAndMessages(null)
                // The grid is pinned to its current pixel height so it keeps its size while it
                // fades out and its children are swapped.
                gridView.layoutParams.height = gridView.height
                updateAdvancedToggle(true)
                ViewAnimator(gridView, AnimationType.ALPHA_OUT, null)
                        .apply {
                            reversed = true
                            onAnimationEnd = ShowAnimation(this@BaseSearchPanel)
                        }.startWithOptionalDelay()
            }
            resetView.setOnClickListener { onResetListener?.invoke() }
            gridView.columnCount = columnCount
            // The shared companion `colors` array is refilled from resources on every create,
            // using this holder's context.
            for (i in colorResIds.indices)
                colors[i] = AppResources.getColorCompat(context, colorResIds[i])
            // The `delayed` flag set by `setSearchState` is passed straight through as the
            // `immediate` argument.
            scheduleFieldsPopulate(delayed)
        }

        override fun onDestroy2() {
            // The grid's children are returned to the view registry before the references are
            // dropped. This needs `viewPool`, so it has to run before `viewPool` is cleared.
            removeGridViews()
            searchState = null
            viewPool = null
            onApplyListener = null
            onResetListener = null
            handler.removeCallbacksAndMessages(null)
            fieldTexts.clear()
        }

        abstract protected fun getFieldTitle(context: Context, field: FIELD): String
        abstract protected fun getFieldSubtitle(context: Context, field: FIELD): String
        abstract protected fun getFieldDescription(context: Context, field: FIELD): String
        abstract protected fun getFieldDetail(context: Context, field: FIELD): String
        abstract protected fun getFieldColumns(field: FIELD, showLabels: Boolean): Int
        abstract protected fun getFieldRowSpan(field: FIELD, showLabels: Boolean): Int

        // Rebuilds the grid for the current mode. Each grid row of inputs is preceded by a free
        // row, and that free row receives the field's description in advanced mode. `column` is a
        // running cell index; each cell maps to a grid position as `column % columnCount` and
        // `column / columnCount`.
        internal fun populateFields() {
            removeGridViews()

            val fields = if (advanced) advancedFields else simpleFields
            fieldTexts.clear()
            var column = 0
            var textViewRow = 0
            var textViewColorIndex = 0
            // Worked example with `columnCount` 2 and span 1. A SIMPLE field starting at cell 0
            // lands in row 1, column 0, and its description goes in row 0. A following MINMAX
            // field starts at cell 3 (row 1, column 1). It is pushed to cell 4, then past the
            // description row to cell 6, so min takes row 3, column 0 and max takes row 3, column
            // 1.
            for ((_, field) in fields.withIndex()) {
                val columnSpan = this.getFieldColumns(field, showLabels)
                val dataViewCount =
                        if (field.searchType == FieldSearchType.MINMAX) 2 else 1
                val columns = IntArray(dataViewCount)
                val rows = IntArray(dataViewCount)
                val columnSpans = IntArray(dataViewCount)
                for (j in 0 until dataViewCount) {
                    // The min input of a MINMAX pair always starts a fresh grid row, so min and
                    // max share a row when the span allows it.
                    var moveToRow = field.searchType == FieldSearchType.MINMAX && j == 0
                    columns[j] = column % columnCount
                    rows[j] = column / columnCount
                    if (moveToRow && columns[j] != 0) {
                        column += columnCount - columns[j]
                        columns[j] = column % columnCount
                        rows[j] = column / columnCount
                    }
                    // A new grid row is preceded by a row left free for the field descriptions
                    if (columns[j] == 0) {
                        column += columnCount
                        columns[j] = column % columnCount
                        rows[j] = column / columnCount
                    }
                    columnSpans[j] = columnSpan
                    column += columnSpan
                }
                // `textViewRow` is the cell directly above the first input, one full row earlier,
                // where the description label is placed.
                if (dataViewCount > 0) textViewRow =
                        (rows[0] - 1) * columnCount + columns[0]
                val dataViews = this.gridView
                // The registry's views are handed to `InputFactory`, which receives the views that
                // `removeGridViews` registered from earlier passes.
                val pooledViews = this.viewPool!!.views
                val title = getFieldTitle(context, field)
                val subtitle = getFieldSubtitle(context, field)
                val titles: Array<String> = when (field.searchType) {
                    // A SIMPLE field is labelled by its title only when it has a title and no
                    // subtitle. Otherwise the subtitle is used, even if it is empty.
                    FieldSearchType.SIMPLE -> arrayOf(if (title.isNotEmpty() && subtitle.isEmpty()) title else subtitle)
                    FieldSearchType.MINMAX -> arrayOf(
                            context.getString(R.string.minimum),
                            context.getString(R.string.maximum)
                    )
                    else -> throw IllegalArgumentException("Unsupported search type : " + field.searchType)
                }
                val numeric = field.type == FieldType.NUMERIC
                val simple = field.searchType != FieldSearchType.MINMAX
                // The focus-lost listener is attached only in simple mode, and only to text
                // inputs. Numeric inputs are created with an empty listener list.
                val listener: Array<View.OnFocusChangeListener> = if (advanced) arrayOf() else arrayOf(FocusLostListener(this))
                this.fieldTexts[field] = Array<EditText>(titles.size) { i ->
                    val label = titles[i]
                    val inputWrapper: InputFactory.InputWrapper
                    if (numeric) {
                        inputWrapper = InputFactory.createInput(
                                dataViews,
                                label,
                                true,
                                InputFactory.InputType.NUMBER,
                                pooledViews,
                                *arrayOf<View.OnFocusChangeListener>()
                        )
                        val editText = inputWrapper.editText() as DecimalEditText
                        editText.setUseDefaultValue(false)
                        // Numeric inputs are `DecimalEditText` views configured with fixed format
                        // limits and with the default-value behaviour turned off.
                        editText.configureFormat(2, 6, BigDecimal(100000), BigDecimal.ZERO)
                    } else {
                        inputWrapper = InputFactory.createTextInput(dataViews, label, pooledViews, *listener)
                    }
                    // The floating hint is enabled only for MINMAX inputs.
                    inputWrapper.inputLayout().setHintEnabled(!simple)
                    this.addFieldView(dataViews, inputWrapper.view(), columns[i], columnSpans[i], rows[i])
                    inputWrapper.editText()
                }
                val rowSpan = getFieldRowSpan(field, showLabels)
                if (advanced) {
                    var description: String = getFieldDescription(this.context, field)
                    if (description.isEmpty()) description = getFieldDetail(this.context, field)
                    if (description.isNotEmpty()) {
                        // The description takes the free row above the inputs. Its column span is
                        // the value returned by `getFieldRowSpan`.
                        val columns2 = intArrayOf(textViewRow % columnCount)
                        val rows2 = intArrayOf(textViewRow / columnCount)
                        val columnSpan2 = intArrayOf(rowSpan)
                        this.addTextView(
                                description,
                                columns2,
                                rows2,
                                columnSpan2,
                                colors[textViewColorIndex++ % colors.size]
                        )
                    }
                }
            }
            onFieldsReady(fieldTexts)
        }

        // When toggling is offered, this sets the button text to the mode the user can switch to.
        // Otherwise it fades the toggle out. Apply and reset are shown only in advanced mode.
        private fun updateAdvancedToggle(animate: Boolean) {
            if (canToggle) {
                val button = if (advanced) R.string.simple_search else R.string.advanced_search
                if (animate) {
                    ViewUtils.setTextAnimated(advancedView, context.getString(button))
                } else {
                    advancedView.setText(button)
                }
            } else {
                ViewAnimator(advancedView, AnimationType.ALPHA_OUT, null).apply {
                    setAnimMode(if (animate) AnimationMode.ANIMATE else AnimationMode.INSTANT)
                }.startWithOptionalDelay()
            }
            ViewAnimator(
                    applyView,
                    if (advanced) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                    null
            ).apply {
                setAnimMode(if (animate) AnimationMode.ANIMATE else AnimationMode.INSTANT)
                if (canToggle) reversed = true
            }.startWithOptionalDelay()
            ViewAnimator(
                    resetView,
                    if (advanced) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                    null
            ).apply {
                setAnimMode(if (animate)  AnimationMode.ANIMATE else AnimationMode.INSTANT)
                if (canToggle) reversed = true
            }.startWithOptionalDelay()
        }

        // Adds a small, start-aligned description label at the first given cell. Only the first
        // element of each array is read.
        private fun addTextView(
                text: String,
                columns: IntArray,
                rows: IntArray,
                columnSpans: IntArray,
                textColor: Int
        ) {
            val textView = TalrerelTextView(context)
            textView.text = text
            textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_small)
            )
            textView.gravity = Gravity.START
            textView.setTextColor(textColor)
            textView.setPadding(padding[0], padding[1], padding[2], padding[3])
            this.addFieldView(gridView, textView, columns[0], columnSpans[0], rows[0])
        }

        // Gives each child a zero width and a column weight of 1, so the grid shares horizontal
        // space by span. Layout params the view already has are copied first.
        private fun addFieldView(
                dataViews: GridLayout,
                view: View,
                columnIndex: Int,
                columnSpan: Int,
                rowIndex: Int
        ) {
            val params = if (view.layoutParams != null) {
                GridLayout.LayoutParams(view.layoutParams)
            } else {
                GridLayout.LayoutParams()
            }
            params.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                width = 0
                columnSpec = GridLayout.spec(columnIndex, columnSpan, 1.0f)
                rowSpec = GridLayout.spec(rowIndex, 1, 1.0f)
                setGravity(0)
            }
            dataViews.addView(view, params)
        }

        // Reads the stored value for one input. A MINMAX numeric field returns its min value at
        // index 0 and its max value at every other index. Null values become an empty string, and
        // a TEXT field always returns its main value.
        private fun fieldText(key: FIELD, index: Int, minMax: Boolean): String {
            val numeric: BigDecimal?
            return when (key.type) {
                FieldType.NUMERIC -> {
                    numeric = if (!minMax) key.numericMainValue else if (index == 0) key.numericMinValue else key.numericMaxValue
                    numeric?.toPlainString() ?: ""
                }
                FieldType.TEXT -> key.textMainValue ?: ""
                else -> throw IllegalArgumentException("Unsupported type : ${key.type}")
            }
        }

        // Copies the current field values into the inputs. It only has an effect after
        // `populateFields` has filled `fieldTexts`.
        fun fillFieldTexts() {
            for ((field, editTexts) in fieldTexts) {
                val texts: Array<String> = when (field.searchType) {
                    FieldSearchType.SIMPLE -> Array(1) { fieldText(field, it, false) }
                    FieldSearchType.MINMAX -> Array(2) { fieldText(field, it, true) }
                    else -> throw IllegalArgumentException("Unsupported search type : ${field.searchType}")
                }
                for (i in editTexts.indices) editTexts[i].setText(texts[i])
            }
        }

        // Every child is registered back into the view registry before `removeAllViews`, so later
        // passes can take them from the registry.
        private fun removeGridViews() {
            val count = gridView.childCount
            for (i in 0 until count) {
                val view = gridView.getChildAt(i)
                viewPool!!.registerView(view)
            }
            gridView.removeAllViews()
        }

        // Replaces any pending population with a single new one, run at once or after 1000 ms.
        fun scheduleFieldsPopulate(immediate: Boolean) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(
                    { populateFields() },
                    if (immediate) 0 else 1000.toLong()
            )
        }

        fun setSearchState(
                searchState: Search<FIELD>,
                viewPool: ViewRegistry,
                showLabels: Boolean,
                delayed: Boolean,
                onApplyListener: (() -> Unit)?,
                onResetListener: (() -> Unit)?
        ) {
            this.searchState = searchState
            this.viewPool = viewPool
            this.onApplyListener = onApplyListener
            this.onResetListener = onResetListener
            this.showLabels = showLabels
            this.delayed = delayed
            this.visible = true
            // The grid is always two columns wide, whatever is passed in.
            this.columnCount = 2
            // Taking the hash here means the first `applyFieldValues` reports a change only if the
            // entered values differ from this starting state.
            this.lastStateHash = searchState.stateHashCode()
        }

        // Clears the search state and saves every input's text back into it, in `fieldTexts`
        // order. It returns true when the resulting state hash differs from the previous apply, or
        // from `setSearchState`. The hash is updated either way, so a second apply with the same
        // input returns false.
        fun applyFieldValues(): Boolean {
            val searchState = this.searchState!!
            searchState.reset()
            for ((key, editTexts) in fieldTexts) {
                val values = Array(editTexts.size) { i -> editTexts[i].text.toString() }
                searchState.saveValue(key, *values)
            }
            val newStateHash = searchState.stateHashCode()
            val changed = this.lastStateHash != newStateHash
            lastStateHash = newStateHash
            return changed
        }

        fun animateVisibility(show: Boolean, animationType: AnimationMode) {
            // Repeated calls with the same target do nothing, so the animations are not restarted.
            if (this.visible == show) return
            this.visible = show
            ViewAnimator(
                    backgroundView,
                    if (show) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                    null
            ).apply {
                mode = animationType
                reversed = true
                // The container fades only after the background animation ends. The inner
                // background and the buttons start at the same time as the background.
                onAnimationEnd = {
                    ViewAnimator(
                            containerView,
                            if (show) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                            null
                    ).apply {
                        reversed = true
                        setAnimMode(animationType)
                    }.startWithOptionalDelay()
                }
            }.startWithOptionalDelay()
            ViewAnimator(
                    innerBackgroundView,
                    if (show) AnimationType.FROM_SIDE_VERTICAL else AnimationType.TO_THE_BOTTOM,
                    null
            ).apply {
                mode = animationType
            }.startWithOptionalDelay()
            ViewAnimator(
                    buttonsView,
                    if (show) AnimationType.FROM_SIDE_VERTICAL else AnimationType.TO_THE_BOTTOM,
                    null
            ).apply {
                duration = 380
                mode = animationType
            }.startWithOptionalDelay()
        }

        companion object {
            /**
             * Colour resources for description labels. They are resolved into `colors` in
             * `onCreate2`, and that array is shared by every panel instance.
             */
            @ColorRes
            private val colorResIds = intArrayOf(
                    R.color.orange_600,
                    R.color.purple_600,
                    R.color.cyan_700,
                    R.color.brown_600,
                    R.color.light_green_800
            )
            @ColorInt
            private val colors = IntArray(colorResIds.size)
        }
    }

    /**
     * Serializable holder for a search screen's position, button states and item provider. The
     * `Search` object is created by `createSearch` only on first access to `search`.
     */
    abstract class SearchHolder<ITEM : NavigationFragmentFactory.NavigationItem, BUTTON, SEARCH : Search<*>> : Serializable {
        lateinit var itemsProvider: NavigationFragmentFactory<ITEM>
        var position: Int = 0
        var buttonStates: ButtonStates<BUTTON> = ButtonStates()

        private val searchLazy = lazy { createSearch() }
        val search: SEARCH by searchLazy

        abstract fun createSearch(): SEARCH
    }

    /**
     * Keeps per-button on/off and active flags. A forced state takes priority over a raw state,
     * and a button never set reads as off.
     */
    class ButtonStates<BUTTON> {
        private val rawStates: MutableMap<BUTTON, Boolean> = HashMap()
        private val forcedStates: MutableMap<BUTTON, Boolean> = HashMap()
        private val activeButtons: MutableSet<BUTTON> = HashSet()

        fun isOn(button: BUTTON): Boolean = if (forcedStates.containsKey(button)) forcedStates[button]!! else rawStates.containsKey(button) && rawStates[button]!!
        fun isActive(button: BUTTON): Boolean = activeButtons.contains(button)
        fun setRawState(button: BUTTON, state: Boolean) {
            rawStates[button] = state
        }

        fun setActive(button: BUTTON, active: Boolean) {
            if (active) activeButtons.add(button) else activeButtons.remove(button)
        }

        // For ProjectController and the projects pages: a button shown or not, selected or not.
        fun setVisible(button: BUTTON, visible: Boolean) = setRawState(button, visible)

        /**
         * Maps selection onto the active set, so `isActive` reports it.
         */
        fun setSelected(button: BUTTON, selected: Boolean) = setActive(button, selected)

        /** Whether [button] is shown (see [setVisible]). */
        fun isAvailable(button: BUTTON): Boolean = isOn(button)
    }

    /**
     * Fades individual buttons in and out, and shows the container while at least one button is
     * visible. It hides the container once the last button is hidden.
     */
    open class ButtonsAnimator(
            private val container: View,
            private val showAnimation: AnimationType,
            private val hideAnimation: AnimationType,
            viewsById: Map<Enum<*>, View>
    ) {
        private var shown: Boolean = false
        private val buttons: MutableMap<Enum<*>, Pair2<View, Boolean>> = HashMap()

        init {
            // Every button starts hidden, which matches `shown` being false.
            for ((id, view) in viewsById) buttons[id] = Pair2(view, false)
        }

        /**
         * Throws for a button that was not in the map given to the constructor. `setButtonVisible`
         * does the same.
         */
        fun getButtonView(button: Enum<*>): View = buttons[button]!!.first

        fun setButtonVisible(button: Enum<*>, visible: Boolean) {
            val pair = buttons[button]!!
            // Setting the same visibility twice does nothing, so no animation restarts.
            if (visible == pair.second) return
            pair.second = visible
            ViewAnimator(
                    pair.first,
                    if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT, null
            ).apply {
                reversed = true
            }.startWithOptionalDelay()
            // The container is animated only when the overall state flips. For example, showing a
            // second button does not replay the container's show animation.
            val anyShown = buttons.values.any { it.second }
            if (anyShown != shown) {
                shown = anyShown
                ViewAnimator(
                        container,
                        if (shown) showAnimation else hideAnimation, null
                ).startWithOptionalDelay()
            }
        }
    }
}
