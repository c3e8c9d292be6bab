/*
 * Adds a PhysicsComponent to an entity only when it is attached with a key of ModelRenderer's type
 * id, building the body from the material of the entity's rendered model.
 */
package engine.physics.component;

import app.engine.ecs.Component;
import app.engine.ecs.ComponentFactory;
import app.engine.ecs.ComponentRegistry;
import app.engine.ecs.Entity;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.render.component.ComponentMeta;
import app.render.component.ComponentSpec;

public class PhysicsSystem extends ComponentFactory {

    /**
     * The registered factory ignores both loader arguments; PhysicsSystem holds no loaders.
     */
    public final static int TYPE_ID = ComponentRegistry.registerFactory(new ComponentRegistry.Factory() {
        @Override
        public ComponentFactory create(ComponentSpec modelLoader, ComponentMeta fileLoader) {
            return new PhysicsSystem();
        }
    });
    public final static int typeId = TYPE_ID; // the name SimpleObj reads, like ModelRenderer.typeId

    public PhysicsSystem() {}

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    @Override
    public Component spawn(Entity entity, TypeKey key) {
        // A key that is not a RenderKey throws ClassCastException here.
        ModelRenderer.RenderKey renderKey = (ModelRenderer.RenderKey) key;
        // The ModelRenderer component is cast to Representation3D, and its model's material
        // becomes the Attribute2 handed to PhysicsComponent, which accepts it only if it is of
        // Renderer type.
        Representation3D representation = (Representation3D) entity.requireComponent(ModelRenderer.typeId);
        return new PhysicsComponent(entity, representation.model.getMaterial());
    }

    @Override
    public void attachTo(Entity entity, TypeKey key) {
        if (key.typeId == ModelRenderer.typeId) {
            PhysicsComponent component = (PhysicsComponent) spawn(entity, (ModelRenderer.RenderKey) key);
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
}
