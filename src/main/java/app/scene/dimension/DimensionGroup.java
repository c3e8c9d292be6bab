/*
 * Groups dimension elements under a Furniture2 node whose body is its own labels part. Only
 * DimensionView and DimensionPart children stay visible; any other child is hidden as it is added.
 * Visibility and bound resets act on the labels part.
 */
package app.scene.dimension;

import app.flooring.poi.Furniture2;
import app.scene.model.ModelParameters;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.SimpleObj;

public class DimensionGroup
        extends Furniture2
        implements DimensionView {
    public final DimensionPart labels = new DimensionPart(this);

    public DimensionGroup(
            final Furniture2 poi,
            final long id,
            final String name,
            final FurnitureType furnitureType,
            final ModelParameters options
    ) {
        super(null, id, name, furnitureType, options);
        body = labels;
    }

    @Override
    public void addChild(final BasicObj child) {
        super.addChild(child);
        // Any other child is hidden on arrival, and a SimpleObj one is also passed to
        // Referencer.set.
        if (!(child instanceof DimensionView) && !(child instanceof DimensionPart)) {
            child.hide();
            if (child instanceof SimpleObj) {
                Referencer.set((SimpleObj) child);
            }
        }
    }

    @Override
    public DimensionView asView() {
        return this;
    }

    @Override
    public void setBody(final SimpleObj part) {
        // Intentionally left empty.
    }

    @Override
    public void resetBounds() {
        labels.refresh();
        super.isBoundingBoxDirty = true;
    }

    @Override
    public void hide() {
        isVisible = false;
        labels.hide();
    }

    @Override
    public void show() {
        isVisible = true;
        labels.show();
    }
}
