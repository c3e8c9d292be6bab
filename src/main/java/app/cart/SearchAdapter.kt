/*
 * Builds the rows of a search filter list from SearchItem models. Basic items become switches,
 * multiple-choice groups become expandable headers that show how many sub-items are picked,
 * sub-items become checkboxes, string items become labelled text inputs, and separators are plain
 * rows. Edits go straight back into the models: the switch and text listeners are attached once
 * per holder and find the current model through the view's tag, which each bind replaces. Sub-item
 * checkbox toggles are the only edits that also call searchListener.onSearchAction.
 */
package app.cart

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.GenericListItem
import app.ui.recycler.item.ListItem
import app.ui.recycler.item.MultichoiceItemBase
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem.SearchItemType
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemMultipleSubItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemString
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.ExpandableViewHolder
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference
import java.util.Locale

class SearchAdapter(fragment: Fragment?, val searchListener: SearchListener) : ItemAdapter<ListItem<SearchItem, out FlexibleViewHolder>>() {

    var shadeSearch: ShadeSearch? = null

    init {
        // The fragment is held weakly and may be null.
        fragmentRef = WeakReference(fragment)
        // This must be set before the adapter has observers, because RecyclerView throws
        // IllegalStateException otherwise, so it is done in init.
        setHasStableIds(true)
    }

    /**
     * Expandable header for a SearchItemMultiple; it starts collapsed.
     */
    class MultichoiceItem(item: SearchItem) : MultichoiceItemBase(item) {

        init {
            expanded = false
        }

        override fun getLayoutRes(): Int =
            R.layout.item_search_multichoice

        /**
         * Always created as selectable and typed by the model, so MultichoiceViewHolder can find
         * the multiple-choice views.
         */
        override fun createViewHolder(view: View, fastAdapter: FlexibleAdapter<IFlexible<*>>): ExpandableViewHolder =
            MultichoiceViewHolder(view, fastAdapter, model.type(), true)

        override fun bindViewHolder(fastAdapter: FlexibleAdapter<IFlexible<*>>, holder: ExpandableViewHolder, position: Int, payloads: MutableList<Any>) {

            val viewHolder = holder as MultichoiceViewHolder

            // Only MULTIPLE_CHOICE models are accepted; anything else throws
            // IllegalArgumentException.
            when (model.type()) {
                SearchItemType.MULTIPLE_CHOICE -> {
                    model as SearchItemMultiple
                }
                else -> throw IllegalArgumentException("Unsupported search item type")
            }.let {
                viewHolder.labelView.text = it.label()
                val selectedItemCount = it.selectedItemsCount()
                // A count of zero or less clears the counter and unselects the row. For example, 3
                // picked sub-items show "(3)", formatted with the default locale, and mark the row
                // selected.
                if (selectedItemCount <= 0) {
                    viewHolder.selectedCountView.text = null
                    viewHolder.itemView.isSelected = false
                } else {
                    viewHolder.selectedCountView.text = String.format(Locale.getDefault(), "(%d)", selectedItemCount)
                    viewHolder.itemView.isSelected = true
                }
                // The arrow points up while expanded and down while collapsed; it only changes
                // when the header is rebound.
                viewHolder.arrowView.setImageResource(if (expanded) R.drawable.ic_action_arrow_top else R.drawable.ic_action_arrow_bottom)
            }

        }
    }

    /**
     * An inner class, so its checkbox listener can reach searchListener. Each row holds one search
     * item, and parent is the header when the row is a sub-item.
     */
    internal inner class SearchItemRow(item: SearchItem, parent: MultichoiceItem?) : GenericListItem<SearchItem, SearchViewHolder, MultichoiceItem>(item, parent) {

        /**
         * Each listed type has its own layout; any other type throws IllegalArgumentException.
         */
        override fun getLayoutResInternal(): Int =
            when (content().type()) {
                SearchItemType.BASIC -> R.layout.item_search_switch
                SearchItemType.MULTIPLE_CHOICE -> R.layout.item_search_multichoice
                SearchItemType.MULTIPLE_CHOICE_SUBITEM -> R.layout.item_search_multichoice_item
                SearchItemType.STRING -> R.layout.item_search_string
                SearchItemType.SEPARATOR -> R.layout.item_search_separator
                else -> throw IllegalArgumentException("Unsupported search item type")
            }

        override fun createEmptyViewHolderInternal(fastAdapter: FlexibleAdapter<*>, view: View): SearchViewHolder =
            SearchViewHolder(view, fastAdapter)

        /**
         * Listeners are attached here, once per holder, not on bind. They find the current model
         * through the view's tag, so a recycled holder always acts on the item bound last.
         */
        override fun createViewHolderInternal(fastAdapter: FlexibleAdapter<*>, view: View): SearchViewHolder {

            fun checkBinder(holder: SearchViewHolder) =
                Runnable {
                    // If the tag is null or not a SearchItemBasic, the as? cast yields null and
                    // the change is dropped.
                    holder.switchView!!.setOnCheckedChangeListener { _, checked ->
                        (holder.switchView!!.tag as? SearchItemBasic)?.setSelected(checked)
                    }
                }

            fun stringItemWatcher(holder: SearchViewHolder) =
                Runnable {
                    // Only afterTextChanged acts: it writes the full text into the tagged
                    // SearchItemString.
                    holder.stringInputView!!.addTextChangedListener(object : TextWatcher {

                        override fun beforeTextChanged(s: CharSequence, i: Int, j: Int, k: Int) {
                            // Ignore
                        }

                        override fun onTextChanged(s: CharSequence, i: Int, j: Int, k: Int) {
                            // Ignore
                        }

                        override fun afterTextChanged(s: Editable) {
                            (holder.stringInputView!!.tag as? SearchItemString)?.setValue(s.toString())
                        }
                    })
                }

            // Only the fields used by the item's type are filled in; the rest stay null.
            val viewHolder = SearchViewHolder(view, fastAdapter)
            when (content().type()) {
                SearchItemType.BASIC -> viewHolder.apply {
                    switchView = view.findViewById(R.id.item_search_switch)
                    // Posted to the switch's message queue, so the listener is installed after
                    // this method returns rather than during creation.
                    switchView!!.post(checkBinder(viewHolder))
                }
                SearchItemType.MULTIPLE_CHOICE_SUBITEM -> viewHolder.apply {
                    // The sub-item layout's root view must itself be a CheckBox, or this cast
                    // throws ClassCastException.
                    checkBox = view as CheckBox
                }
                SearchItemType.STRING -> viewHolder.apply {
                    labelView = view.findViewById(R.id.item_search_label)
                    stringInputView = view.findViewById(R.id.item_search_user_string)
                    // Installed later through the view's queue, in the same way as the switch
                    // listener.
                    stringInputView!!.post(stringItemWatcher(viewHolder))
                }
                SearchItemType.SEPARATOR -> {
                    // Ignore
                }
                else -> throw IllegalArgumentException("Unsupported about item type")
            }

            return viewHolder
        }

        /**
         * Assumes the holder was created for the same item type, since each branch dereferences
         * that type's fields with !!.
         */
        override fun bindViewHolderInternal(
            fastAdapter: FlexibleAdapter<*>,
            viewHolder: SearchViewHolder,
            position: Int,
            payloads: List<Any?>?
        ) {

            when (content().type()) {
                SearchItemType.BASIC -> {
                    val basic = content() as SearchItemBasic
                    // The tag is set before the state update is posted. When setting isChecked
                    // fires the checked listener, the echoed value then lands on this item and not
                    // on the one bound before.
                    viewHolder.switchView!!.tag = basic
                    viewHolder.switchView!!.text = basic.label()
                    viewHolder.switchView!!.post(SwitchStateUpdater(viewHolder, basic))
                }
                SearchItemType.MULTIPLE_CHOICE_SUBITEM -> {
                    val multipleSubItem = content() as SearchItemMultipleSubItem
                    viewHolder.checkBox!!.text = multipleSubItem.label()
                    // The old listener is removed first. Otherwise, setting isChecked on a
                    // recycled box would fire the previous item's listener and call
                    // onSearchAction.
                    viewHolder.checkBox!!.setOnCheckedChangeListener(null)
                    viewHolder.checkBox!!.isChecked = multipleSubItem.isSelected
                    viewHolder.checkBox!!.setOnCheckedChangeListener { _, checked ->
                        multipleSubItem.limitedSetSelected(checked)
                        searchListener.onSearchAction()
                    }
                    // A default sub-item is disabled while its parent has no selected items. For
                    // example, a default item is disabled when the parent count is 0 and enabled
                    // when it is 2; non-default sub-items are always enabled.
                    viewHolder.checkBox!!.isEnabled = !(content() as SearchItemMultipleSubItem).isDefault || (content() as SearchItemMultipleSubItem).parent().selectedItemsCount() > 0
                }
                SearchItemType.STRING -> {
                    val string = content() as SearchItemString
                    viewHolder.labelView!!.text = string.label()
                    // The tag is set before setText. If the watcher is already installed, setText
                    // fires afterTextChanged, which writes the same text back into this item
                    // rather than into the previous one.
                    viewHolder.stringInputView!!.tag = string
                    viewHolder.stringInputView!!.setText(string.value())
                }
                SearchItemType.SEPARATOR -> {
                    // Ignore
                }
                else -> throw IllegalArgumentException("Unsupported search item type")
            }
        }

        // For SubItemCheckListener.
        val outer: SearchAdapter get() = this@SearchAdapter
    }

    /**
     * Holds only the views the row type needs: labelView and stringInputView for strings,
     * switchView for basic items, checkBox for sub-items, and none for separators.
     */
    internal inner class SearchViewHolder(view: View, fastAdapter: FlexibleAdapter<*>) : CollapsibleViewHolder(view, fastAdapter) {

        var labelView: TextView? = null
        var checkBox: CheckBox? = null
        var switchView: SwitchCompat? = null
        var stringInputView: EditText? = null

        // For BasicItemCheckBinder and StringItemWatcher.
        val outer: SearchAdapter get() = this@SearchAdapter
    }

    /**
     * Only MULTIPLE_CHOICE is accepted; other types throw, which lets the three vals be assigned
     * in init without defaults.
     */
    class MultichoiceViewHolder(
        view: View,
        fastAdapter: FlexibleAdapter<*>?,
        type: SearchItem.SearchItemType,
        selectable: Boolean
    ) : ExpandableViewHolder(view, fastAdapter, selectable) {
        val labelView: TextView
        val selectedCountView: TalrerelTextView
        val arrowView: TalrerelImageView

        init {
            when (type) {
                SearchItemType.MULTIPLE_CHOICE -> {
                    labelView = view.findViewById(R.id.item_search_label)
                    selectedCountView = view.findViewById(R.id.item_search_selected_count)
                    arrowView = view.findViewById(R.id.item_search_arrow)
                }
                else -> throw IllegalArgumentException("Unsupported about item type")
            }
        }
    }

    /**
     * Called after each sub-item checkbox toggle, once limitedSetSelected has updated the model.
     */
    interface SearchListener {
        fun onSearchAction()
    }

}
