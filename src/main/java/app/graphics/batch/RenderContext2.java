/*
 * Camera contract for the batches: position, direction and up can be set or read; the camera can
 * be moved, rotated and aimed, and its viewport sized; points can be projected to the screen, and
 * screen positions turned into a pick Ray. Positions and directions travel as Vector32, except in
 * the setters taking three floats.
 */
package app.graphics.batch;

import com.badlogic.gdx.math.collision.Ray;

import app.geom.vector3.Vector32;

/**
 * The camera a batch renders with, in the engine's vector types.
 */
public interface RenderContext2 {
    void update();

    void rotate(Vector32 axis, float angle);

    void setPositionFrom(Vector32 position);

    void pointAt(float x, float y, float z);

    Ray getPickRay(float x, float y);

    void setUp(float x, float y, float z);

    float getHeight();

    Vector32 getPosition();

    float getWidth();

    Vector32 getDirection();

    Vector32 getUp();

    void setViewportHeight(float viewportHeight);

    void setViewportWidth(float viewportWidth);

    void moveBy(float x, float y, float z);

    Vector32 projectPoint(Vector32 point);

    void setDirection(float x, float y, float z);

    void setPosition(float x, float y, float z);

    Vector32 project(float x, float y, float z);
}
