/*
 * Wraps an entity's renderer asset as a component that ModelRenderer draws while enabled. Most
 * methods reach the model's instance data through a ModelComponent cast of the wrapped renderer
 * and pass material queries on to it. Material ids map to asset descriptors in assetsByName;
 * replaceAssets swaps descriptors for matching materials and hands any descriptor no longer named
 * by a material back to the loader it came from. Static registerKey gives each key name its own
 * bit and stores the factory that ModelRenderer.spawn later calls.
 */
package app.render.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Material;

import app.engine.ecs.ComponentSystem;
import app.engine.ecs.ComponentSystem.ResizableComponent;
import app.engine.ecs.Entity;
import app.geom.matrix.Event;
import app.graphics.batch.renderer.ShaderBatch.ShaderAttribute;
import app.render.attribute.AssetDescriptor2;
import app.render.attribute.Attribute2;
import app.render.filter.FilterParams;
import app.render.model.material.MaterialFilter;
import app.render.model.material.MaterialWrapper;
import app.render.model.scene.ModelComponent;
import app.render.model.scene.ModelInstanceData;
import app.render.shader.Renderer;
import app.render.shader.wrapper.ModelAttribute;
import app.render.shader.wrapper.RendererWrapper;
import engine.asset.component.AssetComponent;
import engine.asset.component.AssetSystem;
import engine.collections.InnerArray;

import java.util.HashMap;

/**
 * This component is able to hold a representation of an object.
 * In this case it is based on a model instance.
 */
public class Representation3D implements ResizableComponent {

    public final HashMap<Class<? extends ComponentSystem.Listener>, ComponentSystem.Listener.ListenerEntry> attachments;
    /**
     * Maps a material id to the asset descriptor currently applied to it; descriptors are compared
     * by name when deciding whether one is still in use.
     */
    public final HashMap<String, AssetDescriptor2> assetsByName;
    public final Entity owner;
    public final RendererWrapper model;
    public boolean enabled;

    public Representation3D(Entity owner, Attribute2 model) {

        this.attachments = new HashMap<>();
        this.assetsByName = new HashMap<>();
        this.enabled = true;

        // Only descriptors whose type is Renderer are accepted; anything else throws before the
        // owner's asset component is looked up.
        if (model.type != Renderer.class) {
            throw new RuntimeException(
                "Trying to create a Representation3D with a non model asset"
            );
        }

        // The wrapped renderer comes from the owner's asset component, found under the asset
        // system's type id.
        var components = (AssetComponent) owner.requireComponent(AssetSystem.TYPE_ID);
        this.model = components.getAsset(RendererWrapper.class, model);

        this.owner = owner;
    }

    public static <Option extends ModelRenderer.RenderKey> long registerKey(
        String key,
        ModelRenderer.RenderFactory<Option> factory
    ) {
        // Example: with keyNames empty, registering a gives bit 1 and registering b gives bit 2;
        // registering a again finds index 0 and returns 1 without replacing its factory.
        var index = ModelRenderer.keyNames.indexOf(key);

        if (index < 0) {
            // The new key takes the next index, so its bit must match a later lookup by index.
            long bit = 1L << ModelRenderer.keyNames.size;
            ModelRenderer.keyNames.add(key);
            ModelRenderer.factories.put(bit, factory);
            return bit;
        } else {
            return 1L << index;
        }
    }

    public boolean replaceAssets(AssetDescriptor2 assets, InnerArray<String> matches) {

        var components = (AssetComponent) this.owner.requireComponent(AssetSystem.TYPE_ID);

        // The new descriptor is loaded as filter parameters and checked against the requested
        // material ids before any mapping changes.
        if (matchesMaterials(components.getAsset(
            FilterParams.class,
            assets
        ), matches)) {

            // Old descriptors are gathered by name, so one used by several replaced materials is
            // checked only once.
            HashMap<String, AssetDescriptor2> oldAssets = new HashMap<>();

            for (var mattId : matches) {
                var descriptor = assetsByName.get(mattId);

                if (descriptor != null) {
                    oldAssets.put(descriptor.name, descriptor);
                }
                assetsByName.put(mattId, assets);
            }

            // Example: with m1 mapped to A and m2 to B, replacing m1 with C collects A; A is
            // released only if no remaining entry, such as m2, still carries A's name, and C
            // itself is never released here.
            for (var entry : oldAssets.entrySet()) {
                if (!entry.getKey().equals(assets.name)) {
                    removeIfUnused(components, entry.getValue());
                }
            }

            return true;
        } else {
            // On no match the mappings stay as they were and the new descriptor is released unless
            // some material already uses one of the same name.
            removeIfUnused(components, assets);
        }

        return false;
    }

    /** @see MaterialFilter#matches */
    public boolean matchesMaterials(FilterParams matcher, InnerArray<String> filter) {

        var data = ((ModelComponent) this.model).data;
        var component = data.component;

        return ((MaterialFilter) matcher).matches(component.instance.materials, filter, component);
    }

    /** Wraps every material of the model into the instance's material filter. */
    public void wrapMaterials() {

        var data = ((ModelComponent) this.model).data;

        for (Material material : data.component.instance.materials) {
            data.filter.wrappers.add(new MaterialWrapper(material));
        }
    }

    @Override
    public void start() {
        // Starting enables the component for the render passes and stopping disables it.
        this.enabled = true;
    }

    @Override
    public void dispose() {

        if (this.model != null) {
            this.model.dispose();
        }

    }

    /** @see ModelInstanceData#getAttribute(String, Attribute2) */
    public ModelAttribute getAttribute(String material, Attribute2 container) {
        return ((ModelComponent) this.model).data.getAttribute(material, container);
    }

    /** @see ModelInstanceData#findAttribute(String, Attribute2) */
    public ModelAttribute findAttribute(String name, Attribute2 wrapper) {
        return ((ModelComponent) this.model).data.findAttribute(name, wrapper);
    }

    @Override
    public void stop() {
        this.enabled = false;
    }

    /**
     * Reports ModelRenderer's id so every subclass belongs to that system; being final, subclasses
     * cannot change it.
     */
    @Override
    public final int getTypeId() {
        return ModelRenderer.typeId;
    }

    /** @return Returns the shader attribute. */
    public ShaderAttribute getShaderType() {
        return ((ModelComponent) this.model).data.shaderAttribute;
    }

    @Override
    public void reset() {

        // Advances the animation, when there is one, by the last frame's delta time each time the
        // component is reset.
        var animator = ((ModelComponent) this.model).data.animation;

        if (animator != null) {
            animator.update(Gdx.graphics.getDeltaTime());
        }
    }

    /** @return Returns the ids of all materials of the model. */
    public InnerArray<String> getMaterialIds() {

        var data = ((ModelComponent) model).data;
        // A new list is built on each call in the model's material order, so changing it does not
        // touch the model.
        InnerArray<String> ids = new InnerArray<>(16);

        for (Material material : data.component.instance.materials) {
            ids.add(material.id);
        }

        return ids;
    }

    /** @see ModelInstanceData#hasAttribute(String, Attribute2) */
    public boolean hasAttribute(String name, Attribute2 info) {

        var materials = ((ModelComponent) this.model).data;

        return materials.hasAttribute(name, info);
    }

    /** Runs the instance's material filter over all materials of the model. */
    public boolean hasAnyMaterial() {

        var data = ((ModelComponent) this.model).data;
        var component = data.component;

        return data.filter.matches(component.instance.materials, null, component);
    }

    /**
     * Returns false and keeps the descriptor while any entry shares its name; otherwise it is
     * dropped from the asset map and released by the model loader when shared or by the file
     * loader when not.
     */
    private boolean removeIfUnused(AssetComponent components, AssetDescriptor2 check) {

        for (var other : this.assetsByName.values()) {
            if (other.name.equals(check.name)) {
                return false;
            }
        }

        // Release happens only if the asset map actually held the descriptor, yet true is returned
        // either way.
        if (components.assets.remove(check) != null) {
            var system = components.system;

            if (check.shared) {
                system.modelLoader.release(check);
            } else {
                system.fileLoader.release(check);
            }
        }

        return true;
    }

    @Override
    public void onResize(int width, int height) {
    }

    @Override
    public void attach(Event parent) {
    }

}
