/*
 * Handles the search buttons of a chooser navigation, reached through a SearchButtonsBinder owner.
 * Index 0 updates the navigation with both flags false. Index 1 resets the search: it resets each
 * item's content, tells the adapter the whole range changed, clears any shade search's user values
 * and tells the search listener. Any other index throws NullPointerException.
 */
package unnamed;

import android.view.View;

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base;
import com.talrerel.quadenix.core.model.objects.runtime.search.SearchItem;
import com.talrerel.quadenix.core.model.objects.runtime.search.shades.ShadeSearch;

import app.cart.SearchAdapter;
import app.ui.chooser.navigation.SearchButtonsBinder;
import app.ui.recycler.item.ListItem;

import java.util.ArrayList;
import java.util.Iterator;

public final class SearchResetClickListener implements View.OnClickListener {
    public final Object owner;
    public final int caseIndex;

    public SearchResetClickListener(final int caseIndex, final Object owner) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.caseIndex) {
            case 0:
                ChooserNavigation_Base.updateNavigation(((SearchButtonsBinder) this.owner).navigation, false, false);

                break;
            case 1:
                SearchAdapter searchAdapter = ((SearchButtonsBinder) this.owner).navigation.searchAdapter;
                // With no adapter the reset does nothing at all, including the listener call.
                if (searchAdapter != null) {
                    // getItems(false) must return an ArrayList of ListItem whose content is a
                    // SearchItem, or the casts throw.
                    ArrayList items = (ArrayList) searchAdapter.getItems(false);
                    Iterator iterator = items.iterator();

                    while (iterator.hasNext()) {
                        ((SearchItem) ((ListItem) iterator.next()).content()).reset();
                    }

                    // Refreshes every row so each reset item redraws: with 12 rows the range
                    // starts at 0 with count 12.
                    searchAdapter.notifyItemRangeChanged(0, searchAdapter.getItemCount());
                    ShadeSearch shadeSearch = searchAdapter.shadeSearch;
                    if (shadeSearch != null) {
                        shadeSearch.resetUserValues();
                    }

                    searchAdapter.searchListener.onSearchReset();
                }
                break;
            default:
                throw null;
        }
    }
}
