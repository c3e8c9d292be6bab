/*
 * Describes a quad and, through TexturedRect, a quad showing a TextureArea; all its arrays and
 * vectors are final, so callers edit their elements in place.
 */
package app.shape;

import app.geom.vector2.Vector22;
import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;

/**
 * A flat quadrilateral from four corners (in drawing order) facing {@link #normal}, blended, in
 * one colour or with a colour per corner.
 */
public class RectShape implements Shape {
    public String id;
    /**
     * All four corners are built from Vector32(0f), so the quad has no area until they are set.
     */
    public final Vector32[] corners = {new Vector32(0f), new Vector32(0f), new Vector32(0f), new Vector32(0f)};
    public final Vector32 normal = new Vector32(0f, 0f, 1f);
    public final Color2 color = new Color2(1f, 1f, 1f, 1f);
    /**
     * Chooses between color and vertexColors; false unless set.
     */
    public boolean useVertexColors;
    public final Color2[] vertexColors = {new Color2(1f, 1f, 1f, 1f), new Color2(1f, 1f, 1f, 1f),
            new Color2(1f, 1f, 1f, 1f), new Color2(1f, 1f, 1f, 1f)};
    public boolean depthTest = true;

    /**
     * A rectangle showing part of a texture: texture coordinates per corner, optional blending with
     * an opacity, and whether the built model owns (and disposes) the texture.
     */
    public static class TexturedRect extends RectShape {
        public TextureArea texture;
        /**
         * One coordinate per corner, index for index with corners: (0,0), (1,0), (1,1), (0,1) by
         * default.
         */
        public final Vector22[] uvs = {new Vector22(0f, 0f), new Vector22(1f, 0f), new Vector22(1f, 1f), new Vector22(0f, 1f)};
        public boolean manageTexture;
        public boolean blended;
        public float opacity = 1f;
        /** Whether the texture is shown upside down (its rows from the bottom). */
        public boolean flipped;
        /** Whether the colour tints the texture; an untinted rectangle shows the texture as it is. */
        public boolean tinted = true;
    }

    /** The region of a texture source, from uvStart to uvEnd. */
    public static class TextureArea {
        public final Object source;
        public final Vector22 uvStart = new Vector22(0f, 0f);
        /**
         * By default the area spans the whole source, from (0,0) to (1,1).
         */
        public final Vector22 uvEnd = new Vector22(1f, 1f);

        public TextureArea(final Object source) {
            this.source = source;
        }
    }
}
