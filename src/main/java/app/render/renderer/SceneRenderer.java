/*
 * Draws scene ModelComponents with shaders chosen per request. Each render call stores a
 * RenderRequest on the instance's userData, holding the attributes and the option from the last
 * begin. It then runs the action for the request's ShaderType from one of two EnumMaps:
 * renderActions for whole instances, or attributeActions when node names are passed. The selection
 * and simple-colour types share one SceneState and differ only in its selection flag, and the
 * gradient type has its own Surface2. A frame runs prepare, begin, render calls and end.
 */
package app.render.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import engine.collections.InnerArray;
import app.config.Flags;
import app.graphics.TypeMismatchException;
import app.graphics.batch.RenderContext2;
import app.graphics.batch.renderer.ShaderBatch;
import app.render.component.ComponentSpec;
import app.render.ServiceLocator;
import app.render.engine.shader.SceneState;
import app.render.engine.shader.ShaderSet;
import app.render.engine.shader.Surface2;
import app.render.shader.rule.ShaderConfig;
import app.render.engine.shader.scene.ReflectionTexture;
import app.render.engine.shader.scene.ShaderFactory;
import app.render.light.CubemapAsset;
import app.render.material.ModelShaderAttribute;
import app.render.model.asset.AssetPaths;
import app.render.model.option.RenderOption;
import app.render.model.scene.ModelComponent;
import app.render.model.scene.attribute.TextureRegionAttribute;
import app.render.shader.wrapper.RendererWrapper;

import java.util.EnumMap;
import java.util.Map;

/**
 * Rendering with shaders for scene models
 */
@SuppressWarnings("unchecked")
public class SceneRenderer extends BaseRenderer implements ShaderBatch {
    public final SceneBatch sceneBatch;
    public final SceneState sceneState = new SceneState();
    public final Surface2 gradientState = new Surface2();
    /**
     * Every ShaderType a caller may request needs an entry in the map that call uses. A type with
     * no entry gives null, and the call fails with NullPointerException.
     */
    public final Map<ShaderType, InstanceAction> renderActions = new EnumMap(ShaderType.class);
    public final Map<ShaderType, AttributeAction> attributeActions = new EnumMap(ShaderType.class);

    public SceneRenderer() {
        super(new RenderContext(new RenderTextureBinder()));
        boolean enabled = Flags.enabled;
        this.sceneBatch = new SceneBatch(this.renderContext, new SceneShaderProvider(), new RenderableSorter());
        this.renderActions.put(ShaderType.SCENE_SHADER, this.sceneBatch::render);
        this.renderActions.put(ShaderType.SELECTION_SHADER, this::renderSelection);
        this.renderActions.put(ShaderType.SIMPLECOLOR_SHADER, this::renderSimpleColor);
        this.renderActions.put(ShaderType.GRADIANT_SHADER, (instance) -> this.sceneBatch.render((ModelInstance) instance, this.gradientState));
        this.attributeActions.put(ShaderType.SCENE_SHADER, this.sceneBatch::renderAttributes);
        this.attributeActions.put(ShaderType.SELECTION_SHADER, this::renderSelectionWithAttributes);
        this.attributeActions.put(ShaderType.SIMPLECOLOR_SHADER, this::renderSimpleColorWithAttributes);
        this.attributeActions.put(ShaderType.GRADIANT_SHADER, (instance, attributes) -> {
            this.sceneBatch.renderWithState(instance, this.gradientState, attributes);
        });
    }

    @Override
    public void dispose() {
        this.sceneBatch.dispose();
        this.sceneState.dispose();
        this.gradientState.program.dispose();
        TextureAttribute ta = ReflectionTexture.reflectionAttribute;
        if (ta != null) {
            // The reflection attribute is static, so disposing any SceneRenderer frees it for all
            // of them. Nulling it lets the next prepare build a new one.
            ta.textureDescription.texture.dispose();
            ReflectionTexture.reflectionAttribute = null;
        }
    }

    @Override
    public void end() {
        // The batch is ended before the context, the reverse of begin, where the context starts
        // before the batch.
        this.sceneBatch.end();
        this.renderContext.end();
    }

    @Override
    public void render(RendererWrapper target, Object state) {
        // The state object must be a ShaderAttribute, and its own type field selects the action.
        ShaderAttribute renderStat = (ShaderAttribute) state;
        this.renderShader(target, renderStat.type, renderStat);
    }

    @Override
    public void renderShader(RendererWrapper target, ShaderType type, ShaderAttribute attr) {
        if (target instanceof ModelComponent) {
            ModelComponent model = (ModelComponent) target;
            // libGDX copies a ModelInstance's userData onto each Renderable it produces, so
            // shaders can reach these attributes and the current option through the renderable.
            model.instance.userData = new RenderRequest(attr, this.option);
            this.renderActions.get(type).apply(model.instance);
        } else {
            throw new TypeMismatchException(SceneRenderer.class, ModelComponent.class);
        }
    }

    @Override
    public void prepare(ComponentSpec componentSpec) {
        AssetPaths p = (AssetPaths) componentSpec;
        if (ReflectionTexture.reflectionAttribute == null) {
            // The texture is built once from the path resolved through the component spec. Later
            // calls keep the existing texture until dispose clears it.
            ReflectionTexture.reflectionAttribute = new TextureRegionAttribute(TextureAttribute.Reflection, new Texture(Gdx.files.internal(p.resolve("3d/textures/defaultReflection.jpg"))));
        }
    }

    @Override
    public void begin(RenderContext2 renderContext, CubemapAsset renderState) {
        super.begin(renderContext, renderState);
        // The render context must be a CameraWrapper, because its camera is what starts the batch.
        this.sceneBatch.begin(((CameraWrapper) renderContext).camera);
    }

    @Override
    public void begin(RenderContext2 renderContext) {
        super.begin(renderContext);
        this.sceneBatch.begin(((CameraWrapper) renderContext).camera);
    }

    @Override
    public void renderWithShader(RendererWrapper target, ShaderType type, ShaderAttribute attributes, InnerArray<String> nodes) {
        if (target instanceof ModelComponent) {
            ModelComponent model = (ModelComponent) target;
            model.instance.userData = new RenderRequest(attributes, this.option);
            this.attributeActions.get(type).apply(model.instance, nodes);
        } else {
            throw new TypeMismatchException(SceneRenderer.class, ModelComponent.class);
        }
    }

    public void renderSelection(ModelInstance instance) {
        // The flag is set before every call because sceneState is shared by the selection and
        // simple-colour actions.
        this.sceneState.selection = true;
        this.sceneBatch.render(instance, this.sceneState);
    }

    public void renderSimpleColor(ModelInstance instance) {
        this.sceneState.selection = false;
        this.sceneBatch.render(instance, this.sceneState);
    }

    public void renderSelectionWithAttributes(ModelInstance instance, InnerArray<String> nodes) {
        this.sceneState.selection = true;
        this.sceneBatch.renderWithState(instance, this.sceneState, nodes);
    }

    public void renderSimpleColorWithAttributes(ModelInstance instance, InnerArray<String> nodes) {
        this.sceneState.selection = false;
        this.sceneBatch.renderWithState(instance, this.sceneState, nodes);
    }

    /**
     * Creates a shader when libGDX's BaseShaderProvider has no cached one that can render the
     * renderable. A material with id Material__Shadow gets the factory's shadow shader instance.
     * Any other material is built from its ModelShaderAttribute variant, with a config made for
     * the current render quality.
     */
    public static class SceneShaderProvider extends BaseShaderProvider {
        public final ShaderSet shaderSource;

        private SceneShaderProvider() {
            this.shaderSource = new ShaderFactory();
        }

        @Override
        public Shader createShader(Renderable renderable) {
            ShaderFactory factory = (ShaderFactory) this.shaderSource;
            // The quality is read when a shader is created, not on every frame.
            ServiceLocator.RendererQuality quality = ServiceLocator.get().renderQuality;
            Shader shader;
            if (renderable.material.id.equals("Material__Shadow")) {
                shader = factory.shadowShader;
            } else {
                ModelShaderAttribute attribute = (ModelShaderAttribute) renderable.material.get(ModelShaderAttribute.TYPE);
                // unknown or missing variants fall back to the default shader
                ModelShaderAttribute.Variant variant;
                // For example, a material that has no such attribute, or whose variant has no
                // registered builder, is built with the DEFAULT builder and the DEFAULT config.
                if (attribute != null && ShaderFactory.builders.containsKey(attribute.variant)) {
                    variant = attribute.variant;
                } else {
                    variant = ModelShaderAttribute.Variant.DEFAULT;
                }
                ShaderConfig config = factory.configSet.configs.get(variant).create(quality);
                shader = ShaderFactory.builders.get(variant).create(renderable, config);
            }
            return shader;
        }
    }

    @FunctionalInterface
    public interface AttributeAction {
        void apply(ModelInstance instance, InnerArray<String> nodes);
    }

    @FunctionalInterface
    public interface InstanceAction {
        void apply(ModelInstance instance);
    }

    /**
     * The constructor is private, so only this renderer makes requests. The material field holds
     * the RenderOption passed to begin.
     */
    public static final class RenderRequest {
        public final ShaderAttribute attributes;
        public final RenderOption material;

        private RenderRequest(ShaderAttribute attributes, RenderOption material) {
            this.attributes = attributes;
            this.material = material;
        }
    }
}
