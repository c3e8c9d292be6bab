/*
 * Declares the geometry queries of a placed model, and answers the engine's generic body queries
 * with default methods that forward to them. A material profile resolves to that material's
 * centre. Both the camera query and the world-transform query return the model-space bounds, and
 * ray creation runs the ray test.
 */
package app.render.provider;

import app.engine.bounds.Bounds;
import app.geom.vector3.Vector32;
import app.render.shader.wrapper.RenderContext2;
import collision.obb.Hull;
import collision.obb.OrientedBounds;

/**
 * The body of a placed model, as physics and picking see it: its bounds in the model's space and
 * in the world, the hull of its vertices, the centre of each material and ray tests against it.
 * It answers the engine's body queries ({@link RenderContext2}) with these.
 */
public interface SceneProvider extends RenderContext2 {

    /** The hull of the model's vertices in the world. */
    Hull getTransformedVertices();

    /** The hull of the model's vertices in the model's space. */
    Hull getVertices();

    /** A point on the surface of the parts of that material, near their centre. */
    Vector32 getMaterialCenter(String matchId);

    /** The bounds in the world. */
    OrientedBounds getBounds();

    /** Moves the model's nodes by the translation, in the model's space. */
    void translate(Vector32 translation);

    /** The bounds in the model's space. */
    Bounds copy();

    /**
     * Tests the segment from startPos to endPos against the model; the mode chooses how
     * intersections are reported.
     */
    RenderContext2.RayConfig rayTest(Vector32 startPos, Vector32 endPos, RenderContext2.IntersectionMode mode);

    @Override
    default Vector32 getVector(final String profile) {
        // The profile is used directly as a material id.
        return getMaterialCenter(profile);
    }

    @Override
    default Bounds getCamera() {
        // Gives the model-space bounds, the same as getWorldTransform.
        return copy();
    }

    @Override
    default RenderContext2.RayConfig createRay(final Vector32 position, final Vector32 projectionRay, final RenderContext2.IntersectionMode intersectionMode) {
        // The second vector is passed on as rayTest's end position.
        return rayTest(position, projectionRay, intersectionMode);
    }

    /**
     * The bounds in the model's space: the objects move them by their own matrix into the world,
     * and centre the model on them.
     */
    @Override
    default Bounds getWorldTransform() {
        return copy();
    }
}
