/*
 * Builds a shadable box-shaped panel from width, length and height through Box3DData, backing up
 * its materials after that data is attached. The three attribute hooks inherited from ShadableObj
 * are replaced by empty methods, so material changes sent through them have no effect.
 */
package app.flooring.poi;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.render.attribute.Attribute2;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.report.box3d.Box3DActor.Box3DData;

public class PanelObj extends ShadableObj {
    public float width;
    public float height;

    public PanelObj(final BasicObj parent, final float width, final float length, final float height, final String name) {
        super(parent);
        this.setName("panel");
        this.width = width;
        this.height = height;
        ComponentRegistry.getInstance().attachSystems(this, new Box3DData(width, length, height, name));
        this.backupMaterials();
    }

    @Override
    public float getSurface() {
        // Length is not stored, so a panel 2 wide and 3 high reports 6 whatever its length.
        return this.width * this.height;
    }

    @Override
    public <Data> void createAttribute(final Attribute2 type, final Data value) {
    }

    @Override
    public <Data> void createAttribute(final String materialId, final Attribute2 type, final Data value) {
    }

    @Override
    public <Data> void updateAttribute(final String materialId, final Attribute2 type, final Data value) {
    }
}
