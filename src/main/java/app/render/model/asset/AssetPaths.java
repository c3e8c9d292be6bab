package app.render.model.asset;

import app.render.component.ComponentSpec;

/**
 * Turns an asset's name into the path it is read from, under the folder the app's assets are in.
 */
public class AssetPaths implements ComponentSpec {
    /** Prefix of every asset path; empty when assets are read from the app's own asset folder. */
    public final String root;

    public AssetPaths(final String root) {
        this.root = root;
    }

    public String resolve(final String name) {
        return root.isEmpty() ? name : root + "/" + name;
    }
}
