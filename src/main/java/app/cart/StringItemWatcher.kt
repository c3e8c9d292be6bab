/*
 * When run, attaches a TextWatcher to a search row's string input. After each edit it looks up the
 * row's current item and, for a STRING search item, stores the text, passes the item's value to
 * shadeSearch as the search string, and notifies the search listener. Each call to run adds one
 * more watcher, so running it twice on the same holder handles every edit twice.
 */
package app.cart

import android.text.Editable
import android.text.TextWatcher
import app.cart.SearchAdapter.SearchViewHolder
import app.ui.recycler.item.ListItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItemString

internal class StringItemWatcher constructor(private val holder: SearchViewHolder): Runnable {
    override fun run() {
        holder.stringInputView!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                // The item is resolved from the holder's current position on every edit. The `!!`
                // throws if the adapter has no item there.
                val item = (holder.outer.getItem(holder.flexibleAdapterPosition)!! as ListItem<*, *>).content() as SearchItem?
                if (item != null && item.type() == SearchItem.SearchItemType.STRING) {
                    with(item as SearchItemString) {
                        setValue(text.toString())
                        // value() is read back after setValue, so shadeSearch receives whatever
                        // the item stored, not the raw text.
                        holder.outer.shadeSearch!!.setSearchString(value())
                        holder.outer.searchListener.onSearchAction()
                    }
                }
            }

            // Only afterTextChanged acts. The other two callbacks are required by TextWatcher and
            // do nothing.
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
    }
}
