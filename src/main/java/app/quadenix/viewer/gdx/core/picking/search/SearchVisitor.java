/*
 * Receives each furniture of a tree through visit, in the order the walker chooses, and keeps the
 * answer in result. The first furniture visited is recorded at once. After that, only a furniture
 * that passes both names and takes replaces it, and found then stops any later furniture from
 * replacing it. result is meaningful only once the walk is over.
 */
package app.quadenix.viewer.gdx.core.picking.search;

import app.engine.data.AnchorData;
import app.engine.data.ObjectList;
import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;
import app.ui.picking.ObjVisitor;

/**
 * Finds, in the tree of a furniture, the part an accessory goes on: the first furniture that the
 * accessory's query names (by id, accessory code, tag or name) and that has an anchor taking one of
 * the accessory's types. The accessory itself (its id) is passed over. Without a match the result
 * is the first furniture visited, the root.
 */
public class SearchVisitor implements ObjVisitor {

    public final String query;
    public final long id;
    /**
     * Types the accessory plugs in as; null or empty takes any anchor.
     */
    public final ObjectList types;
    public Furniture2 result;
    private boolean found;

    public SearchVisitor(final String query, final long id, final ObjectList types) {
        this.query = query;
        this.id = id;
        this.types = types;
    }

    @Override
    public void visit(final Furniture2 furniture) {
        // result is set here only while it is still null, so the first furniture visited stays the
        // answer unless a match comes later.
        if (result == null) {
            result = furniture;
        }
        // Checking found first skips every furniture after a match. The id test skips the
        // accessory even when its query would name it.
        if (found || furniture.furnitureId == id) {
            return;
        }
        if (names(furniture) && takes(furniture)) {
            result = furniture;
            found = true;
        }
    }

    private boolean names(final Furniture2 furniture) {
        // There are four ways to match. Query "42" matches furnitureId 42, and query "shelf"
        // matches a furniture with id 42 named "shelf_42".
        return query.equals(String.valueOf(furniture.furnitureId))
                || (furniture instanceof ItemNode && query.equals(((ItemNode) furniture).code))
                || (furniture.tags != null && furniture.tags.contains(query))
                // Names are kept as name_id.
                || (query + "_" + furniture.furnitureId).equals(furniture.getName());
    }

    private boolean takes(final Furniture2 furniture) {
        // Matching any anchor is enough. A named furniture with no anchor that takes the types is
        // passed over, and the search goes on.
        if (types == null || types.items.isEmpty()) {
            return true;
        }
        for (final AnchorData anchor : furniture.anchorSet.components) {
            if (anchor.takesAny(types)) {
                return true;
            }
        }
        return false;
    }
}
