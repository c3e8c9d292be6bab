/*
 * Runs the model component system: factories registered per key bit create Representation3D
 * components, and on each forced render every enabled component is drawn through one shared shader
 * batch lit by the current environment cubemap. Spawning looks up the key's bit in the static
 * factory map, so a key must be registered through Representation3D.registerKey before it can
 * produce components. When RenderSettings.debugPass is set, a second pass redraws scene-shaded
 * models with a shared plain color attribute that touches alpha only. Listener bases share the
 * system's batches and context and catch up on components that already exist.
 */
package app.render.scene;

import app.engine.ecs.Component;
import app.engine.ecs.ComponentRegistry;
import app.engine.ecs.ComponentSystem;
import app.engine.ecs.Entity;
import app.engine.ecs.ComponentFactory.TypeKey;
import app.graphics.batch.RenderContext2;
import app.gfx.pipeline.batch.AuxBatch;
import app.gfx.pipeline.batch.ShaderBatch;
import app.graphics.batch.renderer.ShaderBatch.ShaderType;
import app.graphics.batch.renderer.ShaderBatch.ShaderAttribute;
import app.render.component.ComponentMeta;
import app.render.component.ComponentSpec;
import app.render.attribute.AssetDescriptor2;
import app.render.attribute.ModelAsset;
import app.render.light.CubemapAsset;
import engine.collections.InnerArray;
import render.pbr.shaders.CursorUtils;

import java.util.HashMap;
import java.util.Map;

/** Component system to render models. */
public final class ModelRenderer extends ComponentSystem<ModelRenderer.RenderKey, Representation3D> {

    /**
     * Registered once when the class loads; the same id is returned by getTypeId, passed by every
     * RenderKey to its TypeKey base and reported by each Representation3D.
     */
    public static final int typeId = ComponentRegistry.registerFactory((context, meta) -> new ModelRenderer(context, meta));
    /**
     * Keyed by the single-bit value that registerKey returns, not by the key name's index.
     */
    public static final Map<Long, RenderFactory> factories = new HashMap<>();
    /**
     * The position of a name in this list gives its bit, so entries are only appended and never
     * reordered.
     */
    public static final InnerArray<String> keyNames = new InnerArray<>(16);
    public static final AssetDescriptor2 environmentTexture  = new ModelAsset<>(
        "3d/textures/filteredTexture/garage-studio-env.env",
        null,
        null,
        CubemapAsset.class,
        true
    );
    public static final ShaderAttribute simpleColorAttribute = new ShaderAttribute(ShaderType.SIMPLECOLOR_SHADER);
    public static byte flags = 1;

    public final ComponentSpec context;
    /** The shader batch used to render models. */
    public final ShaderBatch modelBatch;

    public final AuxBatch auxBatch;
    /**
     * Acquired once in the constructor, and currentEnvironment starts out pointing at it.
     */
    public final CubemapAsset defaultEnvironment;
    /**
     * Cubemap handed to the batch at the start of each forced render, so reassigning it changes
     * the lighting from the next forced frame on.
     */
    public CubemapAsset currentEnvironment;

    private ModelRenderer(ComponentSpec context, ComponentMeta meta) {

        this.context = context;
        this.modelBatch = CursorUtils.create(ShaderBatch.class);
        this.auxBatch = CursorUtils.create(AuxBatch.class);

        this.modelBatch.setContext(context);
        this.auxBatch.setContext(context);

        this.defaultEnvironment = (CubemapAsset) context.acquire(environmentTexture);
        this.currentEnvironment = defaultEnvironment;

    }

    @Override
    public int getTypeId() {
        return typeId;
    }

    @Override
    public void clear() {
        // The batches are disposed after the base clear, and listeners built on
        // RenderComponentBase hold the same batch objects.
        super.clear();
        this.auxBatch.dispose();
        this.modelBatch.dispose();
    }

    @Override
    public Component spawn(Entity owner, TypeKey option) {

        RenderKey cast = (RenderKey) option;

        // Returns null when no factory was registered under the key's bit.
        if (factories.containsKey(cast.key)) {
            return factories.get(cast.key).create(owner, cast);
        }

        return null;
    }

    @Override
    public void onRender(RenderContext2 renderContext, boolean forced) {

        // Nothing is drawn unless forced is true.
        if (forced) {

            // The sequence begin, reset, bind, beginPass, draw, endPass, flush, finish, end runs
            // as a unit; components are applied only between beginPass and endPass.
            this.modelBatch.begin(renderContext, currentEnvironment);
            this.modelBatch.reset();
            this.modelBatch.bindShaders();
            this.modelBatch.beginPass();

            // Stopped components stay in the list but are skipped here because their enabled flag
            // is false.
            for (Representation3D component : (InnerArray<Representation3D>) components) {
                if (component.enabled) {
                    this.modelBatch.apply(component.model, component.getShaderType());
                }
            }

            this.modelBatch.endPass();
            this.modelBatch.flush();
            this.modelBatch.finish();
            this.modelBatch.end();

            if (RenderSettings.debugPass) {

                // Redraw scene-shaded models with the plain color shader, writing alpha only.
                this.modelBatch.beginDebugPass(renderContext);
                // The shared attribute and the color mask are changed only for this pass and
                // restored before end, so the next frame's main pass draws normally.
                simpleColorAttribute.enabled = false;
                this.modelBatch.setColorMask(false, false, false, true);
                this.modelBatch.bindShaders();
                this.modelBatch.beginPass();

                for (Representation3D component : (InnerArray<Representation3D>) components) {
                    if (component.enabled && component.getShaderType().type == ShaderType.SCENE_SHADER) {
                        this.modelBatch.apply(component.model, simpleColorAttribute);
                    }
                }

                this.modelBatch.endPass();
                simpleColorAttribute.enabled = true;
                this.modelBatch.setColorMask(true, true, true, true);
                this.modelBatch.end();
            }
        }
    }

    public interface RenderFactory<Key extends RenderKey> {
        Representation3D create(Entity owner, Key option);
    }

    public static class RenderKey extends TypeKey {

        /**
         * Must be a bit returned by registerKey for spawn to find a factory.
         */
        public final Long key;

        public RenderKey(Long key) {
            super(ModelRenderer.typeId);
            this.key = key;
        }
    }

    public static abstract class RenderComponentBase implements ComponentSystem.Listener<Representation3D> {

        public final AuxBatch auxBatch;
        public final ShaderBatch modelBatch;
        public final ComponentSpec context;

        public RenderComponentBase(ModelRenderer owner) {

            this.auxBatch = owner.auxBatch;
            this.modelBatch = owner.modelBatch;
            this.context = owner.context;

            // Adding itself before replaying onAdd over the current components means a listener
            // created late still sees every component already in the system.
            owner.listeners.add(this);

            for (var c : (InnerArray<Representation3D>) owner.components) {
                this.onAdd(c);
            }
        }
    }

}
