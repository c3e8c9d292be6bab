/*
 * Maps asset names to internal file paths under a root and owns one AssetManager that loads them
 * with the engine's loaders. The constructor registers a loader per asset type and, for models,
 * per file extension, all reading through the same resolver. acquire loads one asset to completion
 * and returns it, and release hands it back. Every acquire must be paired with a release, as the
 * manager counts references per name.
 */
package app.render.model.asset;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;

import app.asset.source.LoadSource;
import app.render.attribute.AssetDescriptor2;
import app.render.attribute.Attribute2;
import app.render.light.CubemapAsset;
import app.render.loader.EnvironmentLoader;
import app.render.loader.G3djModelLoader;
import app.render.loader.GltfBufferLoader;
import app.render.loader.ModelDependencyLoader;
import app.render.loader.RawStreamLoader;
import app.render.loader.ShapeModelLoader;
import app.render.loader.TextureAssetLoader;
import app.render.loader.base.BaseLoader;
import app.render.shader.Renderer;
import app.render.texture.LoadedTexture;
import app.render.component.ComponentMeta;
import app.render.component.ComponentSpec;

/**
 * Turns an asset's name into the path it is read from, under the folder the app's assets are in,
 * and keeps one pool of loaded assets: the engine makes one for the assets shared by every object
 * and one for objects' own assets.
 */
public class AssetPaths implements ComponentSpec, ComponentMeta {
    /** Prefix of every asset path; empty when assets are read from the app's own asset folder. */
    public final String root;
    /**
     * Loads the files; it counts how many times each asset was asked for, so a release unloads it
     * only when the last user gives it back.
     */
    public final AssetManager manager;

    public AssetPaths(final String root) {
        this.root = root;
        // Every loader resolves names through this, so all of them read from under root.
        final FileHandleResolver files = name -> Gdx.files.internal(resolve(name));
        this.manager = new AssetManager(files);
        // Read once here and passed to the file-based model loaders.
        final boolean android = Gdx.app.getType() == Application.ApplicationType.Android;
        // Models are loaded by their file's extension, as the engine's load commands name them:
        // binary models from a stream, glTF models with their buffer, parsed mesh and point cloud
        // models as they are.
        // Models made in code have no file; their names carry no extension.
        manager.setLoader(Renderer.class, new ShapeModelLoader(files));
        // The manager picks the loader whose extension ends the name. So "sofa.g3dj" goes to the
        // G3dj loader, and a name with none of these endings goes to the shape loader.
        manager.setLoader(Renderer.class, ".i3db", new RawStreamLoader(files, android));
        manager.setLoader(Renderer.class, ".g3dj", new G3djModelLoader(files, android));
        manager.setLoader(Renderer.class, ".gltf", new GltfBufferLoader(files, android));
        // Each of the two extensions gets its own loader instance, so each keeps its own pending
        // content field.
        manager.setLoader(Renderer.class, ".3dx", new ModelDependencyLoader(files, android));
        manager.setLoader(Renderer.class, ".bm3", new ModelDependencyLoader(files, android));
        manager.setLoader(LoadedTexture.class, new TextureAssetLoader(files));
        manager.setLoader(CubemapAsset.class, new EnvironmentLoader(files));
    }

    public String resolve(final String name) {
        // With root "models", the name "chair.g3dj" becomes "models/chair.g3dj"; an empty root
        // leaves names as they are.
        return root.isEmpty() ? name : root + "/" + name;
    }

    /**
     * Loads synchronously: the engine asks for an asset when it is about to draw it. The engine's
     * loaders are handed the attribute and, for a descriptor, the source it carries.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T acquire(final Attribute2 attribute) {
        // Only an AssetDescriptor2 carries a source, and only a LoadSource is passed on. Any other
        // source becomes null, so the loader uses its default.
        final Object source = attribute instanceof AssetDescriptor2 ? ((AssetDescriptor2<?>) attribute).source : null;
        // An explicit type wins; otherwise the name's extension decides, as in typeOf.
        final Class type = attribute.type != null ? attribute.type : typeOf(attribute.name);
        // For an asset that is already loaded, the manager only counts one more reference, and the
        // parameters of the first load stay in force.
        manager.load(attribute.name, type, new BaseLoader.Parameters(attribute, source instanceof LoadSource ? (LoadSource) source : null));
        // Blocks until this asset and its dependencies are loaded, running the loaders' GL-thread
        // steps on the calling thread. The caller must therefore be on the GL thread.
        manager.finishLoadingAsset(attribute.name);
        return (T) manager.get(attribute.name, type);
    }

    /** The type of an asset asked for without one, by its file's extension: images are textures. */
    public static Class typeOf(final String name) {
        // Compared in lower case with the root locale, so "ROOF.PNG" is a texture whatever the
        // device's language.
        final String lower = name.toLowerCase(java.util.Locale.ROOT);
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return LoadedTexture.class;
        if (lower.endsWith(".env")) return CubemapAsset.class;
        // Any other name, including extension-less shape names and model files, is treated as a
        // model.
        return Renderer.class;
    }

    /** The name the engine's builders load their own files by. */
    public <T> T load(final Attribute2 attribute) { return acquire(attribute); }

    @Override
    public void release(final Attribute2 attribute) {
        // Drops one reference. The manager disposes the asset when its count reaches zero,
        // together with any dependencies no longer used.
        manager.unload(attribute.name);
    }
}
