/*
 * RGBA colour with float channels, built from floats given alpha first or unpacked from a packed
 * ARGB int. It can be copied and compared by its four-channel distance.
 */
package app.geom.vector4;

public class Color2 extends Vector4Base<Color2> {

    public float red;
    public float green;
    public float blue;
    public float alpha;

    /**
     * Leaves all four channels at 0, which is fully transparent black.
     */
    public Color2() {

    }

    public Color2(Float value) {
        this(value, value, value, value);
    }

    /**
     * This alpha-first argument order matches set and setComponents.
     */
    public Color2(Float alpha, Float red, Float green, Float blue) {
        this.setComponents(alpha, red, green, blue);
    }

    public Color2(int argb) {
        // The unsigned shift keeps the top byte from sign-extending; 0xFF0000FF unpacks to alpha
        // 1, red 0, green 0, blue 1.
        alpha = ((argb & 0xFF000000) >>> 24) / 255f;
        red = ((0x00FF0000 & argb) >>> 16) / 255f;
        green = ((0x0000FF00 & argb) >>> 8) / 255f;
        blue = (0x000000FF & argb) / 255f;
    }

    @Override
    public float lengthSquared() {
        return (alpha * alpha) + (red * red) + (green * green) + (blue * blue);
    }

    @Override
    public float distanceSquared(Color2 other) {
        float da = alpha - other.alpha;
        float dr = red - other.red;
        float dg = green - other.green;
        float db = blue - other.blue;

        return (da * da) + (dr * dr) + (dg * dg) + (db * db);
    }

    @Override
    public Color2 set(float alpha, float red, float green, float blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
        return this;
    }

    public Color2 copy() {
        // The primitive channels are boxed to reach the Float constructor.
        return new Color2(alpha, red, green, blue);
    }

    public Color2 setComponents(float alpha, float r, float g, float b) {
        this.alpha = alpha;
        this.red = r;
        this.green = g;
        this.blue = b;
        return this;
    }

    public Color2 copyFrom(Color2 other) {
        setComponents(other.alpha, other.red, other.green, other.blue);
        return this;
    }
}
