/*
 * build must be called between the ModelBuilder's begin and end, as libGDX requires for adding
 * nodes.
 */
package app.model.api;

import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;

import app.shape.Shape;

/**
 * Adds the node and mesh part of one kind of shape to a model being built.
 */
public interface ShapeBuilder {

    void build(Shape shape, ModelBuilder modelBuilder);
}
