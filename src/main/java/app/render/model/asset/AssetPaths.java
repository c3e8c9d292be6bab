package app.render.model.asset;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;

import app.render.attribute.Attribute2;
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
        this.manager = new AssetManager(name -> Gdx.files.internal(resolve(name)));
    }

    public String resolve(final String name) {
        return root.isEmpty() ? name : root + "/" + name;
    }

    /** Loads synchronously: the engine asks for an asset when it is about to draw it. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T acquire(final Attribute2 attribute) {
        manager.load(attribute.name, attribute.type);
        manager.finishLoadingAsset(attribute.name);
        return (T) manager.get(attribute.name, attribute.type);
    }

    @Override
    public void release(final Attribute2 attribute) {
        manager.unload(attribute.name);
    }
}
