/*
 * Groups the points of interest of a selection and hides them together. Hiding walks the attached
 * PoiController's visible points. For each one it disables the 3D representation, unsets the point
 * through Referencer, clears the visibility flag and applies the current poi type again. The
 * object starts hidden, and without a controller, hide only hides the group itself.
 */
package app.flooring.poi;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.Referencer;

import engine.collections.InnerArray;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.geom.vector4.Color2;
import app.poi.controller.PoiController;

public class SelectionGroupObj extends ComposedObj {
    public static final Color2 highlightColor;
    public PoiController selectionGroup;

    public SelectionGroupObj(final Furniture2 assembly, final InnerArray<Furniture2> accessories) {
        super(null);
        this.hide();
    }

    @Override
    public void hide() {
        super.hide();
        final PoiController controller = this.selectionGroup;
        if (null != controller) {
            for (int i = 0; i < controller.visiblePois.size; ++i) {
                final BasePoint poi = (BasePoint) controller.visiblePois.get(i);
                final Representation3D representation3D = (Representation3D) poi.getComponent(ModelRenderer.typeId);
                if (representation3D != null) {
                    representation3D.enabled = false;
                }
                Referencer.unset(poi);
                poi.isVisible = false;
                poi.setPoiType(poi.poiType);
            }
        }
    }

    static {
        // Translucent cyan with alpha 0.8.
        highlightColor = new Color2(0.094f, 0.925f, 0.847f, 0.8f);
        new Color2(0.945f, 0.211f, 0.196f, 0.8f);
        new Color2(0.313f, 0.807f, 0.109f, 0.8f);
    }
}
