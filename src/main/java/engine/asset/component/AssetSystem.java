/*
 * Component factory for AssetComponent: it holds the two loaders that every spawned component
 * reads, and attaches at most one asset component per entity.
 */
package engine.asset.component;

import app.engine.ecs.Component;
import app.engine.ecs.ComponentFactory;
import app.engine.ecs.ComponentRegistry;
import app.engine.ecs.Entity;
import app.render.component.ComponentMeta;
import app.render.component.ComponentSpec;

public class AssetSystem extends ComponentFactory {

    /**
     * Registering at class initialisation yields the type id; the registered factory builds a
     * system from its two loader arguments.
     */
    public final static int TYPE_ID = ComponentRegistry.registerFactory(new ComponentRegistry.Factory() {
        @Override
        public ComponentFactory create(ComponentSpec modelLoader, ComponentMeta fileLoader) {
            return new AssetSystem(modelLoader, fileLoader);
        }
    });

    public final ComponentSpec modelLoader;
    public final ComponentMeta fileLoader;

    public AssetSystem(ComponentSpec modelLoader, ComponentMeta fileLoader) {
        this.modelLoader = modelLoader;
        this.fileLoader = fileLoader;
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public Component spawn(Entity entity, TypeKey key) {
        return new AssetComponent(entity, this);
    }

    @Override
    public void attachTo(Entity entity, TypeKey key) {
        // The existing-component check makes repeated calls a no-op. The key is ignored, so spawn
        // receives null.
        if (entity.getComponent(TYPE_ID) == null) {
            AssetComponent component = (AssetComponent) spawn(entity, null);
            components.add(component);
            entity.addNewComponent(component);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void update() {

    }
}
