package app.render.shapes3d;

import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;

import app.engine.ecs.Entity;
import app.render.shader.Renderer;
import app.render.attribute.Attribute2;
import app.render.attribute.IndexedAttribute;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.geom.vector4.Color2;
import app.shape.SphereShape;
import app.util.ResourceHelper;

/**
 * Uniformly coloured sphere mesh, with tessellation fixed at 10 rings by 10 slices whatever the
 * radius.
 */
public final class Sphere3D extends Representation3D {

    public static final long typeId = Representation3D.registerKey("Sphere3D", new Sphere3DFactory());

    /** The diffuse colour of the sphere's materials. */
    private static final Attribute2 DIFFUSE = new Attribute2(ColorAttribute.DiffuseAlias, Renderer.class, false);

    /** How the sphere passes from its start colour to its end colour. */
    public enum Mode {
        /** Both colours are applied at once, the end one last. */
        INSTANT,
        /** A fade runs the animator: start colour first, end colour when it is over. */
        FADE
    }

    /** Colours the sphere shows when its animator starts and when it ends. */
    public final Color2 startBounds = new Color2();
    public final Color2 endBounds = new Color2();
    public Mode mode = Mode.INSTANT;
    public final Animator animator = new Animator();

    private Sphere3D(Entity entity, Attribute2 attribute) {
        super(entity, attribute);
    }

    /** Gives every material of the sphere the colour. */
    private void applyColor(final Color2 color) {
        for (final String materialId : getMaterialIds()) {
            getAttribute(materialId, DIFFUSE).setValue(color.copy());
        }
    }

    /** Puts the sphere's colours on it as a transition starts and ends. */
    public final class Animator {
        public void onStart() {
            applyColor(startBounds);
        }

        public void onEnd() {
            applyColor(endBounds);
        }
    }

    public static class Sphere3DFactory implements ModelRenderer.RenderFactory {

        @Override
        public Representation3D create(Entity entity, ModelRenderer.RenderKey key) {
            Sphere3DParams params = (Sphere3DParams) key;
            SphereShape mesh = new SphereShape();
            // The radii fields are set to the diameter, twice the radius, for all three axes.
            // Example: radius 3 gives radii of 6, 6 and 6.
            float diameter = params.radius * 2F;
            mesh.size.x = diameter;
            mesh.size.y = diameter;
            mesh.size.z = diameter;
            mesh.color.copyFrom(params.color);
            mesh.divisionsV = 10;
            mesh.divisionsU = 10;
            // Each build requests a fresh name with the "Sphere3D_" prefix.
            IndexedAttribute attribute = new IndexedAttribute(ResourceHelper.appendTimestamp(ResourceHelper.newBuilderFromString("Sphere3D_")), mesh);
            return new Sphere3D(entity, attribute);
        }

    }

    public static class Sphere3DParams extends ModelRenderer.RenderKey {

        public final float radius;
        public final Color2 color = new Color2();

        /**
         * The colour is copied, so later changes to the caller's Color2 don't affect the key.
         */
        public Sphere3DParams(float radius, Color2 color) {
            super(Sphere3D.typeId);
            this.radius = radius;
            this.color.copyFrom(color);
        }

    }

}
