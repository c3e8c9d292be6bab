/*
 * Gives the asset loading pipeline the texture dependencies of a model that is already built, and
 * hands that model back as the load result. getDependencies visits every texture attribute of
 * every material and turns each into an AssetDescriptor. load ignores the file and returns the
 * model the load source already holds.
 */
package app.render.loader;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.model.data.ModelData;
import app.model.data.material.Material2;
import app.model.data.texture.TextureDescriptor;
import app.model.data.texture.TextureWrapper;
import app.asset.resolver.ModelResolver;
import app.model.source.JsonModelSource;
import app.asset.source.LoadSource;
import app.asset.source.TextureLoadParams;
import app.render.loader.base.BaseLoader;
import app.render.loader.content.ContentReader;
import app.render.loader.support.Descriptors;
import app.render.loader.support.TextureParameter;
import app.render.shader.Renderer;
import app.render.texture.LoadedTexture;

public class ModelDependencyLoader extends BaseLoader<Renderer, JsonModelSource> {
    public ModelDependencyLoader(FileHandleResolver fileHandleResolver, boolean android) {
        super(fileHandleResolver, Renderer.class, new ModelResolver(new ContentReader()), new JsonModelSource(), android);
    }

    @Override
    public Object load(FileHandle fileHandle, LoadSource loaderSource) {
        JsonModelSource source = (JsonModelSource) loaderSource;
        return source.model;
    }

    @Override
    public Array<AssetDescriptor> getDependencies(Object model, boolean async) {
        // The untyped overload only casts, so anything other than a ModelData fails with
        // ClassCastException.
        return getDependencies((ModelData) model, async);
    }

    /**
     * Descriptors are added in material order, then in the iteration order of each material's
     * attribute map. Nothing is deduplicated, so a texture used by two materials yields two
     * descriptors.
     */
    public Array<AssetDescriptor> getDependencies(ModelData model, boolean async) {
        Array<AssetDescriptor> descriptors = new Array();
        for (Material2 material : model.materials) {
            for (Material2.IAttribute attribute : material.attributes.values()) {
                if (attribute instanceof Material2.TextureAttribute2) {
                    Object value = attribute.value;
                    if (value instanceof TextureDescriptor) {
                        TextureDescriptor textureDescriptor = (TextureDescriptor) value;
                        descriptors.add(Descriptors.textureDescriptor(textureDescriptor.fileName, textureDescriptor));
                    } else {
                        // A texture attribute value that is not a TextureDescriptor must be a
                        // TextureWrapper, or this cast throws.
                        String fileName = ((TextureWrapper) value).fileName;
                        if ("defaultReflection.jpg".equals(fileName)) {
                            TextureLoadParams params = new TextureLoadParams();
                            params.reflection = true;
                            // The built-in reflection texture is loaded as a LoadedTexture whose
                            // parameters have the reflection flag set. On desktop the bare file
                            // name is used; on any other application type the path under
                            // 3d/textures is used.
                            descriptors.add(new AssetDescriptor(Gdx.app.getType() != Application.ApplicationType.Desktop ? "3d/textures/defaultReflection.jpg" : "defaultReflection.jpg", LoadedTexture.class, new TextureParameter(params)));
                        } else {
                            descriptors.add(Descriptors.texture(((TextureWrapper) attribute.value).fileName, async));
                        }
                    }
                }
            }
        }
        return descriptors;
    }
}
