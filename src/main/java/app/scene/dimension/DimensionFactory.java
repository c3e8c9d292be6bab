/*
 * Creates accessories as DimensionItem nodes so that they take part in showing dimensions. A
 * DimensionItem reports its root parent as the measured furniture. Its resetBounds marks its own
 * box dirty and then passes the reset up to the root: through the root's own resetBounds when the
 * root is a different DimensionView, and through resetBounding otherwise.
 */
package app.scene.dimension;

import app.flooring.poi.Furniture2;
import app.flooring.poi.ItemNode;

/**
 * Makes the accessories of dimension models: parts that the furniture they are attached to
 * measures, so that loading one updates the dimensions shown.
 */
public final class DimensionFactory {

    private DimensionFactory() {
    }

    /**
     * Returned as a plain ItemNode; callers that need the view get it through asView.
     */
    public static ItemNode create(final Furniture2 parent, final long id, final String code, final String name,
                                  final Furniture2.FurnitureType type) {
        return new DimensionItem(parent, id, code, name, type);
    }

    /**
     * An accessory whose dimensions are shown by its root furniture.
     */
    public static class DimensionItem extends ItemNode implements DimensionView<Furniture2> {

        public DimensionItem(final Furniture2 parent, final long id, final String code, final String name,
                             final Furniture2.FurnitureType type) {
            super(parent, id, code, name, type);
        }

        /**
         * The root furniture, which measures its parts; the loader updates each root once.
         */
        @Override
        public Furniture2 getFurniture() {
            return getRootParent();
        }

        @Override
        public void resetBounds() {
            isBoundingBoxDirty = true;
            final Furniture2 root = getRootParent();
            // The root != this check stops a node that is its own root from calling its own
            // resetBounds again, which would recurse without end.
            if (root != this && root instanceof DimensionView) {
                ((DimensionView<?>) root).resetBounds();
            } else {
                root.resetBounding();
            }
        }

        @Override
        public DimensionView asView() {
            return this;
        }
    }
}
