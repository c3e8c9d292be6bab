/*
 * Tracks the selected furniture with a parallel list of their furniture ids, a shared orientation
 * and a bitmask. ids holds a single -1 whenever the set is empty and is changed under the set's
 * monitor, which SelectionManager also locks to copy it.
 */
package app.ui.selection;

import engine.collections.InnerArray;
import app.flooring.poi.Furniture2;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D.Orientation;

public class SelectionSet {
    public final InnerArray<Furniture2> selected;
    public final LongArray ids;
    public Orientation orientation;
    public int mask;

    public SelectionSet() {
        super();
        this.selected = new InnerArray<Furniture2>(16);
        this.ids = new LongArray();
        ids.add(-1L);
        this.orientation = Orientation.floor;
        // 7 sets the low three bits, the starting mask of an empty set.
        this.mask = 7;
    }

    public void add(final Furniture2 selected) {
        if (selected != null) {
            // The first item fixes the orientation, and a floor_and_wall set adopts the newcomer's
            // orientation.
            if (this.selected.size == 0 || orientation == Orientation.floor_and_wall) {
                orientation = selected.orientation;
            }

            synchronized (this) {
                // Drops the empty placeholder; duplicates are not checked, so adding an item twice
                // stores it twice.
                ids.removeValue(-1);
                this.selected.add(selected);
                this.ids.add(selected.furnitureId);
            }

            updateMask();
        }
    }

    public void clear() {
        this.selected.clear();
        synchronized (this) {
            this.ids.clear();
            this.ids.add(-1L);
        }
        this.orientation = Orientation.floor;
    }

    public final void updateMask() {
        this.mask = 7;
        // Keep only the mask bits shared by every selected item
        InnerArray.InnerArrayIterator<Furniture2> iterator = new InnerArray.InnerArrayIterator<>(this.selected);
        // For example indexes 5 and 3 give 7 & 5 & 3 = 1.
        while (iterator.hasNext()) {
            Furniture2 it = iterator.next();
            mask &= it.index;
        }
    }

    public boolean contains(final Furniture2 item) { return selected.contains(item); }

    public boolean hasSelection() { return selected.size > 0; }

    public void remove(final Furniture2 item) {
        this.selected.remove(item);
        synchronized (this) {
            this.ids.removeValue(item.furnitureId);
        }
        // The orientation becomes that of the first remaining item that is not floor_and_wall, or
        // floor_and_wall if none is; an emptied set keeps its orientation, but the next add
        // replaces it since size is then 0.
        if (this.selected.size > 0) {
            updateMask();
            // We check if we still have a specific orientation by testing all the remaining obj
            InnerArray.InnerArrayIterator<Furniture2> iterator = new InnerArray.InnerArrayIterator<>(this.selected);
            while (iterator.hasNext()) {
                Orientation newitemorientation = iterator.next().orientation;
                if (newitemorientation != Orientation.floor_and_wall) {
                    this.orientation = newitemorientation;
                    return;
                }
            }
            this.orientation = Orientation.floor_and_wall;
        } else {
            synchronized (this) {
                this.ids.add(-1L);
            }
        }
    }
}
