/*
 * Loads resources for an entity on demand and caches them by Attribute2 until disposal. getAsset
 * picks the loader from the attribute's blending flag, and dispose releases each cached key
 * through that same loader, so acquire and release stay paired. attach passes an Event to each
 * cached RendererWrapper.
 */
package engine.asset.component;

import app.engine.ecs.Component;
import app.engine.ecs.Entity;
import app.render.Resource;
import app.render.attribute.Attribute2;
import app.render.shader.Renderer;
import app.render.shader.wrapper.RendererWrapper;
import app.geom.matrix.Event;

import java.util.HashMap;

public class AssetComponent implements Component {

    public final AssetSystem system;
    public final HashMap<Attribute2, Resource> assets = new HashMap<>();

    public AssetComponent(Entity entity, AssetSystem system) {
        this.system = system;
    }

    public <Type extends Resource> Type getAsset(Class<Type> type, Attribute2 attribute) {
        if (!assets.containsKey(attribute)) {
            Resource res;
            if (attribute.blending) {
                res = system.modelLoader.acquire(attribute);
            } else {
                res = system.fileLoader.acquire(attribute);
            }
            // Asking for a RendererWrapper when a Renderer was loaded caches the Renderer's
            // program instead. Whatever the first call stores is what every later call for that
            // attribute returns, whatever type that call asks for.
            if (type == RendererWrapper.class && res instanceof Renderer) {
                res = ((Renderer) res).getProgram();
            }
            assets.put(attribute, res);
            return (Type)res;
        } else {
            return (Type)assets.get(attribute);
        }
    }

    @Override
    public void reset() {}

    @Override
    public void dispose() {
        for (Attribute2 attribute : assets.keySet()) {
            if (attribute.blending) {
                system.modelLoader.release(attribute);
            } else {
                system.fileLoader.release(attribute);
            }
        }
    }

    @Override
    public void attach(Event event) {
        for (Resource res : assets.values()) {
            if (res instanceof RendererWrapper) {
                ((RendererWrapper) res).apply(event);
            }
        }
    }

    @Override public int getTypeId() { return AssetSystem.TYPE_ID; }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }
}
