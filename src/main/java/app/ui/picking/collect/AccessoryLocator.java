/*
 * Only visit(Furniture2) acts; the first match fills parent and anchor, and every later visit then
 * returns at once.
 */
package app.ui.picking.collect;

import app.engine.data.AnchorData;
import app.engine.data.ObjectList;
import app.flooring.poi.Furniture2;
import app.ui.picking.ObjVisitor;

/**
 * Finds, in a tree of furniture, the furniture of a given id and its anchor of a given id that takes
 * one of an accessory's types.
 */
public class AccessoryLocator implements ObjVisitor {

    public final String anchorId;
    public final long furnitureId;

    /**
     * Types of the accessory to place; an anchor qualifies when it takes one of them, or when the
     * accessory names none.
     */
    public final ObjectList accessoryTypes;

    /**
     * Furniture and anchor found; null until found.
     */
    public Furniture2 parent;
    public AnchorData anchor;

    public AccessoryLocator(final String anchorId, final long furnitureId, final ObjectList accessoryTypes) {
        this.anchorId = anchorId;
        this.furnitureId = furnitureId;
        this.accessoryTypes = accessoryTypes;
    }

    @Override
    public void visit(final Furniture2 furniture) {
        // Example: with furnitureId 7, furniture 8 is skipped; after a match, parent is set and
        // every further furniture is skipped.
        if (parent != null || furniture.furnitureId != furnitureId) return;
        for (final AnchorData candidate : furniture.anchorSet.components) {
            // The anchor id is compared ignoring case, so "A1" finds "a1"; the first anchor that
            // also takes the accessory's types wins.
            if (candidate.id.equalsIgnoreCase(anchorId) && candidate.takesAny(accessoryTypes)) {
                parent = furniture;
                anchor = candidate;
                return;
            }
        }
    }
}
