/*
 * Plain data filled by the spatial index: cells holds one GridCell per furniture, and head is the
 * group they were measured from.
 */
package app.ui.picking.grid;

import com.badlogic.gdx.utils.Array;

import app.flooring.poi.Furniture2;
import engine.collections.InnerArray;

/**
 * The furniture of a room around one group ({@link #head}), one cell each, as the spatial index
 * last saw them.
 */
public class Grid {

    public final Array<GridCell> cells = new Array<>();
    /**
     * The group the grid was built around; null once flushed.
     */
    public InnerArray<Furniture2> head;
}
