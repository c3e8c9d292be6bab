/*
 * The first furniture it sees becomes the root, and every kind of point goes through collect,
 * which sorts the point by whether its parent is that root.
 */
package app.ui.picking.collect;

import app.flooring.poi.BasePoint;
import app.flooring.poi.ConfigPoint;
import app.flooring.poi.Furniture2;
import app.flooring.poi.InfoPointObj;
import app.ui.picking.ObjVisitor;
import engine.collections.InnerArray;

/**
 * Gathers the points of interest of a tree of furniture, starting from the furniture it is first
 * handed (the root).
 */
public class PoiCollector implements ObjVisitor {

    /**
     * POIs of the root itself.
     */
    public final InnerArray<BasePoint> poisOfRoot = new InnerArray<>(16);

    /**
     * POIs of the whole tree.
     */
    public final InnerArray<BasePoint> allPoisOfRoot = new InnerArray<>(16);

    /**
     * POIs taken, in visit order: those of the whole tree, or with {@link #exclusive} only those of
     * the root's descendants.
     */
    public final InnerArray<BasePoint> collected = new InnerArray<>(16);

    public boolean exclusive;

    public Furniture2 root;

    @Override
    public void visit(final Furniture2 furniture) {
        if (root == null) root = furniture;
    }

    @Override
    public void visit(final BasePoint point) {
        collect(point);
    }

    @Override
    public void visitConfigPoint(final ConfigPoint point) {
        collect(point);
    }

    @Override
    public void visitInfoPoint(final InfoPointObj point) {
        collect(point);
    }

    private void collect(final BasePoint point) {
        // Parent and root are compared by identity. Example: with exclusive set, a point of the
        // root lands in poisOfRoot and allPoisOfRoot but not in collected, while a point of a
        // child furniture lands in allPoisOfRoot and collected; without exclusive, every point is
        // collected.
        final boolean ofRoot = point.getParent() == root;
        if (ofRoot) poisOfRoot.add(point);
        allPoisOfRoot.add(point);
        if (!exclusive || !ofRoot) collected.add(point);
    }
}
