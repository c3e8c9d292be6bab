/*
 * Wraps a product asset as a scene object without physics, drawn through asset render data
 * attached by the component registry and named after the product. Unlike BackedUpProductObj, it
 * makes no material backup.
 */
package app.flooring.poi;

import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;

import app.render.attribute.AssetDescriptor2;
import app.engine.ecs.ComponentRegistry;
import app.render.ServiceLocator;
import app.ui.picking.CollisionType;

public class ProductObj extends ShadableObj {
    public ProductObj(final BasicObj parent, final AssetDescriptor2 product) {
        super(parent);
        this.setPhysicMode(CollisionType.NO_PHYSIC);
        ComponentRegistry.getInstance().attachSystems(this, new AssetRenderData(product));
        this.setName(product.name);
    }
}
