/*
 * Base of the per-loader sources: each subclass adds what its loader already read, while name is
 * fixed at construction.
 */
package app.asset.source;

/**
 * What a loader is handed with a file: where the content comes from and what was already read of
 * it, so the loader does not read it again. Each loader has its own kind of source.
 */
public abstract class LoadSource {
    /** The name the content is known by; empty when it is the loaded file itself. */
    public final String name;

    protected LoadSource(final String name) {
        this.name = name;
    }
}
