/*
 * Wraps a product asset as a scene object with no physics. It keeps a backup of its materials, is
 * drawn through asset render data attached by the component registry, and takes the product's
 * name.
 */
package app.flooring.poi;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.render.attribute.AssetDescriptor2;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.ui.picking.CollisionType;

public class BackedUpProductObj extends ShadableObj {
    public BackedUpProductObj(final BasicObj parent, final AssetDescriptor2 product) {
        super(parent);
        this.setPhysicMode(CollisionType.NO_PHYSIC);
        this.backupMaterials();
        ComponentRegistry.getInstance().attachSystems(this, new AssetRenderData(product));
        this.setName(product.name);
    }
}
