/*
 * Gives an entity a physics body by borrowing the render context of its model asset and forwarding
 * the RenderContext2 queries (vectors, camera, world transform, rays) to that context. It reaches
 * the model through the entity's AssetComponent, which loads the model or reuses a cached one via
 * getAsset.
 */
package engine.physics.component;

import app.engine.ecs.Component;
import app.engine.ecs.Entity;
import engine.asset.component.AssetComponent;
import engine.asset.component.AssetSystem;
import app.engine.bounds.Bounds;
import app.render.attribute.Attribute2;
import app.render.shader.Renderer;
import app.render.shader.wrapper.RenderContext2;
import app.render.shader.wrapper.RendererWrapper;
import app.geom.matrix.Event;
import app.geom.vector3.Vector32;
import app.render.shader.wrapper.ContextRendererWrapper;

public class PhysicsComponent implements Component, RenderContext2 {

    public RenderContext2.IntersectionMode collisionMode = RenderContext2.IntersectionMode.TRIANGLE_FAST_INTERSECTION;

    public final RenderContext2 body;

    public PhysicsComponent(Entity entity, Attribute2 attribute) {
        // Any attribute not typed as Renderer throws here, before any asset is loaded.
        if(attribute.type != Renderer.class) throw new RuntimeException("Trying to create a Physic Component with a non model asset");
        // Requesting RendererWrapper.class makes getAsset cache the Renderer's program. The cast
        // below requires that program to be a ContextRendererWrapper and throws ClassCastException
        // otherwise.
        final RendererWrapper model = ((AssetComponent) entity.requireComponent(AssetSystem.TYPE_ID)).getAsset(RendererWrapper.class, attribute);
        body = ((ContextRendererWrapper) model).context;
    }

    @Override public void reset() {
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void dispose() {
    }

    @Override
    public Vector32 getVector(String name) {
        return body.getVector(name);
    }

    @Override
    public Bounds getCamera() {
        return body.getCamera();
    }

    @Override
    public Bounds getWorldTransform() {
        return body.getWorldTransform();
    }

    @Override
    public RayConfig createRay(Vector32 from, Vector32 to, RenderContext2.IntersectionMode mode) {
        // The caller's mode is passed through unchanged.
        return body.createRay(from, to, mode);
    }

    @Override public void attach(Event event) {}
    @Override public int getTypeId() { return PhysicsSystem.TYPE_ID; }

}
