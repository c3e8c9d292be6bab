/*
 * Stores the name exactly as given, with no check, and lets it be reassigned later.
 */
package app.model.data.texture;

/**
 * A texture a material uses, known by its file alone; a {@link TextureDescriptor} adds how it is
 * mapped.
 */
public class TextureWrapper {
    public String fileName;

    public TextureWrapper(String fileName) {
        this.fileName = fileName;
    }
}
