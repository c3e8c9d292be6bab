/*
 * A render key that only carries the product descriptor; its factory, registered under TYPE_ID,
 * turns the key into a Representation3D of the key's owner and product.
 */
package app.flooring.poi;

import app.engine.ecs.Entity;
import app.render.attribute.AssetDescriptor2;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;

/**
 * Render key of a product shown from its model asset as is: the representation draws the model
 * that the descriptor loads, with no generated geometry.
 */
public class AssetRenderData extends ModelRenderer.RenderKey {

    /**
     * Registered once, when the class is first loaded, so every instance shares the id returned
     * for this factory.
     */
    public static final long TYPE_ID = Representation3D.registerKey("Asset", new AssetFactory());

    public final AssetDescriptor2 product;

    public AssetRenderData(final AssetDescriptor2 product) {
        super(TYPE_ID);
        this.product = product;
    }

    public static class AssetFactory implements ModelRenderer.RenderFactory<AssetRenderData> {

        @Override
        public Representation3D create(final Entity owner, final AssetRenderData key) {
            return new Representation3D(owner, key.product);
        }
    }
}
