/*
 * Extends Attribute2 with a source object and a shared flag, passing the name, type and flag to
 * Attribute2's constructor. All the static factories leave the type null so the loader picks it.
 * equals and hashCode let descriptors serve as map or set keys: equal descriptors share name, type
 * and pool, and hashCode uses only the name, which equal descriptors always share.
 */
package app.render.attribute;

/**
 * Names an asset to load: its file, what the loader gets with it, the type it is loaded as, and
 * whether it goes to the pool shared by every object (icons, common textures) or to the pool of
 * the object that asked for it.
 *
 * @param <T> the type the asset is loaded as
 */
public class AssetDescriptor2<T> extends Attribute2 {
    /** What the loader is handed with the file (an id, parameters, an open source); may be null. */
    public final Object source;
    /** The pool the asset goes to, the same as {@link #blending}: true for the shared one. */
    public final boolean shared;

    /**
     * The name is the file path; a null type lets the loader choose from the file's extension. The
     * type is kept untyped in {@link Attribute2#type}, as assets need not be {@link app.render.Resource}s.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public AssetDescriptor2(String name, Object source, Class<T> type, boolean shared) {
        // The raw cast lets any Class<T>, or null, pass where Attribute2 expects its own type
        // parameter.
        super(name, (Class) type, shared);
        this.source = source;
        this.shared = shared;
    }

    /** A descriptor whose type the loader picks from the file's extension. */
    public static <T> AssetDescriptor2<T> create(String name, Object source, boolean shared) {
        return new AssetDescriptor2<>(name, source, null, shared);
    }

    /** A descriptor of a file alone, with nothing handed to its loader. */
    public static <T> AssetDescriptor2<T> of(String name, boolean shared) {
        return create(name, null, shared);
    }

    /** A descriptor naming an asset that is not read from a file (e.g. a texture made in memory). */
    public static <T> AssetDescriptor2<T> forName(String name, boolean shared) {
        return create(name, null, shared);
    }

    /** Two descriptors of the same file, type and pool name the same asset. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AssetDescriptor2)) return false;
        final AssetDescriptor2<?> that = (AssetDescriptor2<?>) o;
        // source is not compared, so two descriptors of the same file, type and pool are equal
        // even when their loaders would be given different inputs.
        return shared == that.shared && name.equals(that.name)
                && (type == null ? that.type == null : type.equals(that.type));
    }

    @Override
    public int hashCode() {
        // Hashing the name alone is consistent with equals. Descriptors that differ only in type
        // or pool land in the same hash bucket.
        return name.hashCode();
    }

    @Override
    public String toString() {
        // Gives "a.png (Texture)" when a type is set, and the bare path when the type is null.
        return name + (type == null ? "" : " (" + type.getSimpleName() + ")");
    }
}
