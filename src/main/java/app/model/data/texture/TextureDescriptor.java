/*
 * ParseContext makes one per texture and takes uvIndex from the stream or the JSON; a JSON texture
 * without uvIndex gets 0.
 */
package app.model.data.texture;

/**
 * A texture a material uses: its file and the texture-coordinate set it is mapped with.
 */
public class TextureDescriptor extends TextureWrapper {
    public int uvIndex;

    public TextureDescriptor(String fileName, int uvIndex) {
        super(fileName);
        this.uvIndex = uvIndex;
    }
}
