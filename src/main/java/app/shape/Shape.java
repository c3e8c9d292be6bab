package app.shape;

/**
 * The description of a simple model (a line, a rectangle, a sphere...) that a shape builder turns
 * into a mesh part.
 */
public interface Shape {
}
