/*
 * Describes a vertex attribute by its usage code, float count and texture unit. The factory
 * methods set how many floats each usage takes, so a vertex's width is the sum over a mesh's
 * attributes. The usage codes are distinct powers of two, so several of them fit in one int mask
 * without overlapping.
 */
package app.model.data;

/**
 * One attribute of a mesh vertex: what it holds ({@link #usage}), how many floats it takes in the
 * vertex ({@link #components}) and, for texture coordinates, which set it is ({@link #unit}).
 * The usage codes are the ones written in model files.
 */
public class VertexAttribute2 {
    public static final int POSITION = 1;
    public static final int NORMAL = 2;
    public static final int COLOR = 4;
    public static final int PACKED_COLOR = 8;
    public static final int TEX_COORD = 16;
    public static final int TANGENT = 128;
    public static final int BINORMAL = 256;

    public final int usage;
    public final int components;
    /**
     * Non-zero only when set through texCoord; every other factory passes 0.
     */
    public final int unit;

    /**
     * No checks: any usage code and component count are taken as given.
     */
    public VertexAttribute2(int usage, int components, int unit) {
        this.usage = usage;
        this.components = components;
        this.unit = unit;
    }

    public static VertexAttribute2 position() {
        return new VertexAttribute2(POSITION, 3, 0);
    }

    public static VertexAttribute2 normal() {
        return new VertexAttribute2(NORMAL, 3, 0);
    }

    public static VertexAttribute2 color() {
        return new VertexAttribute2(COLOR, 4, 0);
    }

    /** Four colour bytes packed in one float, so it takes a single float of the vertex. */
    public static VertexAttribute2 packedColor() {
        return new VertexAttribute2(PACKED_COLOR, 1, 0);
    }

    public static VertexAttribute2 tangent() {
        return new VertexAttribute2(TANGENT, 3, 0);
    }

    public static VertexAttribute2 binormal() {
        return new VertexAttribute2(BINORMAL, 3, 0);
    }

    /**
     * Two floats per set. texCoord(0) and texCoord(1) make two sets with the same usage code, told
     * apart by their unit.
     */
    public static VertexAttribute2 texCoord(int unit) {
        return new VertexAttribute2(TEX_COORD, 2, unit);
    }

}
