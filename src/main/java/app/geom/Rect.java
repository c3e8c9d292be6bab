/*
 * Four public fields plus a set that overwrites them all and returns the rectangle for chaining;
 * negative sizes are stored as given.
 */
package app.geom;

/**
 * Mutable axis-aligned rectangle in screen units: x and y are its lower-left corner.
 */
public class Rect {

    public float x;
    public float y;
    public float width;
    public float height;

    public Rect set(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        return this;
    }
}
