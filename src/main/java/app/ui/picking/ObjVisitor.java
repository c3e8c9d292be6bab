/*
 * Every method defaults to doing nothing, so a visitor overrides only the kinds it wants and
 * ignores the rest. The three overloads named visit are picked by the argument's compile-time
 * type, while the other kinds have methods of their own names.
 */
package app.ui.picking;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

import app.flooring.poi.BasePoint;
import app.flooring.poi.ConfigPoint;
import app.flooring.poi.Furniture2;
import app.flooring.poi.InfoPointObj;

/**
 * Walks the tree of scene objects: each object hands itself to the visit method of its kind and
 * composed objects go on with their children. A visitor overrides the kinds it looks for.
 */
public interface ObjVisitor {

    default void visitBasic(final BasicObj obj) {
    }

    default void visitComposed(final ComposedObj obj) {
    }

    default void visit(final SimpleObj obj) {
    }

    default void visit(final Furniture2 furniture) {
    }

    default void visit(final BasePoint point) {
    }

    default void visitConfigPoint(final ConfigPoint point) {
    }

    default void visitInfoPoint(final InfoPointObj point) {
    }
}
