/*
 * Holds one private instance whose fields carry render settings and the engine's registry,
 * pipeline and background sphere, and offers static methods that reach them. The engine start must
 * set componentRegistry and pipeline before register, current or refresh is called, because those
 * methods read the fields directly. The two asset pools are looked up through CursorUtils.resolve
 * by interface, and flushPending finishes both, or only one when both lookups return the same
 * object.
 */
package app.render;

import app.engine.ecs.ComponentFactory;
import app.engine.ecs.ComponentRegistry;
import app.engine.ecs.Entity;
import app.geom.vector3.Vector32;
import app.render.component.ComponentMeta;
import app.render.component.ComponentSpec;
import app.render.model.asset.AssetPaths;
import app.render.scene.RenderPipeline;
import app.render.scene.Representation3D;
import app.render.scene.RenderSettings;
import app.render.shapes3d.Sphere3D;
import render.pbr.shaders.CursorUtils;

/**
 * Render-wide choices of the engine, one instance for the app.
 */
public final class ServiceLocator {

    /** How much the shaders do per pixel; the user picks it in the settings, HIGH by default. */
    public enum RendererQuality {
        LOW,
        MEDIUM,
        HIGH
    }

    /**
     * Created when the class loads, so get always returns the same object.
     */
    private static final ServiceLocator instance = new ServiceLocator();

    /** The quality shaders are built for from now on. */
    public RendererQuality renderQuality = RendererQuality.HIGH;

    /**
     * The picture settings the user chooses for the 3D view, read by the shaders each frame:
     * contrast and saturation (1 leaves the colours as they are) and the luminosity each colour
     * channel is multiplied by.
     */
    public float contrast = 1f;
    public float saturation = 1f;
    /**
     * The field is final, so settings change this vector's components rather than replace it, and
     * readers holding a reference see the change.
     */
    public final Vector32 luminosity = new Vector32(1f);
    /** Direction the scene's main light shines in. */
    public final Vector32 lightDirection = new Vector32(0f, -1f, 0f);

    /** The engine's component systems; set by the engine start once it has made them. */
    public ComponentRegistry componentRegistry;
    /** What draws the scene; set by the engine start. */
    public RenderPipeline pipeline;
    /** The sphere around the scene that gives the background its colours; set by the engine start. */
    public Sphere3D sphere;

    /**
     * The constructor is private, so the static instance is the only ServiceLocator.
     */
    private ServiceLocator() {
    }

    /**
     * Gives a scene object the components the key asks for (its assets, its model, its body for
     * picking), from the engine's systems.
     */
    public static void register(final Entity entity, final ComponentFactory.TypeKey key) {
        // Delegates to the registry the engine start sets; before that, componentRegistry is null
        // and this call throws NullPointerException.
        instance.componentRegistry.attachSystems(entity, key);
    }

    /** What draws the scene now, with its render passes. */
    public static RenderPipeline current() {
        return instance.pipeline;
    }

    /**
     * The surfaces (walls) written into the alpha mask from now on, in place of the previous ones,
     * so that the camera picture shows only where no wall is.
     */
    public static void refresh(final java.util.Collection<Representation3D> surfaces) {
        final RenderPipeline pipeline = instance.pipeline;
        // Clears the list and then adds the surfaces, so the list holds exactly the given ones. An
        // empty collection removes every surface from the mask.
        pipeline.sceneShaderRenderer.sceneNodes.clear();
        pipeline.sceneShaderRenderer.sceneNodes.addAll(surfaces);
    }

    /** The pool of the assets every object shares (icons, common textures, the environment). */
    public static AssetPaths getAssets() {
        // Looked up on every call, keyed by the ComponentSpec interface, and cast to AssetPaths.
        return (AssetPaths) CursorUtils.resolve(ComponentSpec.class);
    }

    /** The pool of objects' own assets (their models and textures). */
    public static AssetPaths getLoader() {
        return (AssetPaths) CursorUtils.resolve(ComponentMeta.class);
    }

    /**
     * Loads at once what is still queued in both asset pools, so that the objects just made have
     * their models, and with them their bounds, before the scene is laid out.
     */
    public static void flushPending() {
        final AssetPaths assets = getAssets();
        assets.manager.finishLoading();
        final AssetPaths loader = getLoader();
        // The identity check means a pool that both lookups return has finishLoading called on it
        // only once.
        if (loader != assets) {
            loader.manager.finishLoading();
        }
    }

    public static ServiceLocator get() {
        return instance;
    }

    /** Draws the scene's models as the mode says from the next frame on. */
    public static void setRenderMode(final RenderSettings.RenderMode mode) {
        // Writes a static field of RenderSettings rather than this instance, so the mode applies
        // wherever RenderSettings.renderMode is read.
        RenderSettings.renderMode = mode;
    }
}
