/*
 * Presents a parametric step with two radio choices of door size, the configuration's Optissime
 * minimum and maximum. Each choice is labelled with the door count that size yields for the
 * selected furniture width. On view creation both labels are filled and the minimum is checked.
 * validateSelection then writes the checked button's count and width into the cursor selection as
 * ITEM_COUNT and ITEM_WIDTH. refresh enqueues a task that loads the category's displayable,
 * non-room furniture as one list for FurnitureListConsumer, sending errors to
 * ErrorDisplayConsumer.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import app.catalog.handlers.ErrorDisplayConsumer
import app.catalog.handlers.FurnitureListConsumer
import app.catalog.tasks.FurnitureLoader.DisplayableRule
import app.catalog.tasks.FurnitureLoader.RoomRule
import app.data.db.DataLayer
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.BigDecimals as ParametricDimension
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers as ParametricItem
import app.search.panel.catalog.CatalogControllerParametric.ParametricData.Integers as ParametricKey
import app.showcase.BaseViewHolder
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.server.ParametricConfiguration
import java.math.BigDecimal

class CatalogParametricItemCountOptissimeFragment : CatalogParametricBaseFragment<CatalogParametricItemCountOptissimeFragment.OptissimeHolder>() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_parametric_optissimeitemcount
    }

    /**
     * If nothing is checked, the group reports no id and findViewById finds no button. Both keys
     * are then stored as null rather than left unchanged.
     */
    override fun validateSelection() {
        runOnView { view: OptissimeHolder ->
            val checkedId = view.radioGroup().getCheckedRadioButtonId()
            val checkedButton =
                view.radioGroup().findViewById<RadioButton>(checkedId)
            var width: Int? = null
            var count: Int? = null
            if (checkedButton != null) {
                // The BigDecimal size is truncated to Int, so a size of 59.9 becomes 59.
                width = optissimeDoorSize(checkedButton).toInt()
                count = optissimeDoorCount(checkedButton)
            }

            // Count and width are written together from the same checked button, so the two keys
            // always describe one choice.
            controller!!.cursor
                .selection
                .put(ParametricKey.ITEM_COUNT, count)
            controller!!.cursor
                .selection
                .put(ParametricKey.ITEM_WIDTH, width)
        }
    }

    /**
     * Lists exactly the two integer keys that validateSelection writes.
     */
    override fun getAttributeValues(): Array<ParametricKey> {
        return arrayOf(ParametricKey.ITEM_COUNT, ParametricKey.ITEM_WIDTH)
    }

    override fun createContentHolder(container: View): OptissimeHolder {
        return OptissimeHolder(container)
    }

    override fun getTitle(): String {
        return zzds.b0(this, R.string.doors_count)
    }

    /**
     * The label is fixed, unlike the item-count step, which chooses it from the catalog item's
     * action.
     */
    override fun getValidateText(): String {
        return zzds.b0(this, R.string.display_in_3d)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // Both labels are built from the width currently in the selection. That width must be set
        // before the view is created, or optissimeDoorCount throws on the !! lookup.
        runOnView { view: OptissimeHolder ->
            view.minRadio.setText(
                zzds.b0(
                    this,
                    R.string.sentence_optissime_doors,
                    optissimeDoorCount(view.minRadio),
                    optissimeDoorSize(view.minRadio).toInt()
                )
            )
            view.maxRadio.setText(
                zzds.b0(
                    this,
                    R.string.sentence_optissime_doors,
                    optissimeDoorCount(view.maxRadio),
                    optissimeDoorSize(view.maxRadio).toInt()
                )
            )
            view.radioGroup().check(view.minRadio.getId()) // Select the smallest door size by default
        }
        return v
    }

    override fun updateSelection(
        displayableItems: Set<ParametricDimension>, displayableKeys: Set<ParametricKey>
    ) {
    }

    override fun refresh() {
        // The string names the task in the queue. The furniture stream is collected into a single
        // list before being subscribed.
        taskQueue.enqueue("optissime_furniture") {
            DataLayer.instance!!.furnitures()
                    .observeByCategory(
                        catalogItem.category!!,
                        null,
                        DisplayableRule.ONLY_DISPLAYABLE,
                        RoomRule.EXCLUDE_ROOMS
                    ).toList()
                .subscribe(
                    FurnitureListConsumer(
                        this
                    ), ErrorDisplayConsumer(this)
                )
        }
    }

    /**
     * Declares no BigDecimal attributes; the width is only read, through optissimeDoorCount.
     */
    override fun getAttributes(): Array<ParametricDimension> {
        return arrayOf()
    }

    /**
     * Only the two radio ids map to sizes: min to optissimeDoorSizeMin and max to
     * optissimeDoorSizeMax. Any other button throws, and a missing parametric configuration fails
     * on the !!.
     */
    fun optissimeDoorSize(button: RadioButton): BigDecimal {
        when (button.getId()) {
            R.id.fragment_parametric_optissime_radio_min -> return catalogItem.parametricConfiguration!!.optissimeDoorSizeMin
            R.id.fragment_parametric_optissime_radio_max -> return catalogItem.parametricConfiguration!!.optissimeDoorSizeMax
            else -> throw IllegalArgumentException("Unsupported radio button id !")
        }
    }

    /**
     * The count is computed by ParametricConfiguration from the button's size and the selected
     * width. The min button therefore uses optissimeDoorSizeMin with the current WIDTH value.
     */
    fun optissimeDoorCount(button: RadioButton): Int {
        val doorSize = optissimeDoorSize(button)
        return ParametricConfiguration.optissimeNumberOfDoorsFor(
            doorSize,
            controller!!.cursor.selection[ParametricDimension.WIDTH!!]!!
        )
    }

    class OptissimeHolder(view: View) : CatalogParametricBaseFragment.ParametricViewHolder(view) {
        /**
         * Each view is looked up once, on first access. The cast fails if the layout holds a view
         * of another type under that id.
         */
        private val radioGroupView: RadioGroup by lazy {
            findView(R.id.fragment_parametric_optissime_radiogroup) as RadioGroup
        }
        val minRadio: AppCompatRadioButton by lazy {
            findView(R.id.fragment_parametric_optissime_radio_min) as AppCompatRadioButton
        }
        val maxRadio: AppCompatRadioButton by lazy {
            findView(R.id.fragment_parametric_optissime_radio_max) as AppCompatRadioButton
        }

        /**
         * No state is saved; the checked button is reset to the minimum each time the view is
         * created.
         */
        override fun saveState(bundle: Bundle?) {}

        fun radioGroup(): RadioGroup {
            return radioGroupView
        }
    }

    companion object {
        // For ErrorDisplayConsumer.
        /** Where the step's errors go: the activity hosting [fragment], which reports and shows them. */
        @JvmStatic
        fun getErrorReporter(fragment: CatalogParametricItemCountOptissimeFragment): com.talrerel.quadenix.android.interfaces.activity.ActivityCallbacks =
            fragment.getController()
    }
}
