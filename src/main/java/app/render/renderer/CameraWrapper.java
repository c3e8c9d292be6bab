/*
 * Adapts a libGDX Camera to the RenderContext2 interface and converts between Vector32 and libGDX
 * vectors. The setters write straight into the camera's public fields. Projection and pick rays
 * use the matrices that only update() recomputes, so callers change position, direction or up and
 * then call update before projecting or picking.
 */
package app.render.renderer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;

import app.geom.vector3.Vector32;
import app.graphics.batch.RenderContext2;

/**
 *  "Кастомная" (по нужным методам) GL Камера
 *  {@link #camera}
 */
public class CameraWrapper<C extends Camera> implements RenderContext2 {
    public C camera;

    public CameraWrapper(C camera) {
        this.camera = camera;
    }

    @Override
    public void update() {
        this.camera.update();
    }

    @Override
    public void rotate(Vector32 axis, float angle) {
        // Camera.rotate takes the angle first, in degrees, and then the axis components, so the
        // wrapper reorders its arguments to match.
        this.camera.rotate(angle, axis.x, axis.y, axis.z);
    }

    @Override
    public void setPositionFrom(Vector32 position) {
        this.camera.position.set(position.x, position.y, position.z);
    }

    @Override
    public void pointAt(float x, float y, float z) {
        this.camera.lookAt(x, y, z);
    }

    @Override
    public Ray getPickRay(float x, float y) {
        // libGDX returns the camera's own Ray object and reuses it on the next call, so a caller
        // that keeps the ray must copy it.
        return this.camera.getPickRay(x, y);
    }

    @Override
    public void setUp(float x, float y, float z) {
        this.camera.up.set(x, y, z);
        // Normalizing keeps up a unit vector whatever length is passed; for example (0, 2, 0)
        // becomes (0, 1, 0). setDirection does the same.
        this.camera.up.nor();
    }

    @Override
    public float getHeight() {
        return this.camera.viewportHeight;
    }

    @Override
    public Vector32 getPosition() {
        Vector3 v3 = this.camera.position;
        // The getters return new Vector32 copies, so changing a returned vector does not move the
        // camera.
        return new Vector32(v3.x, v3.y, v3.z);
    }

    @Override
    public float getWidth() {
        return this.camera.viewportWidth;
    }

    @Override
    public Vector32 getDirection() {
        Vector3 v3 = this.camera.direction;
        return new Vector32(v3.x, v3.y, v3.z);
    }

    @Override
    public Vector32 getUp() {
        Vector3 v3 = this.camera.up;
        return new Vector32(v3.x, v3.y, v3.z);
    }

    @Override
    public void setViewportHeight(float viewportHeight) {
        this.camera.viewportHeight = viewportHeight;
    }

    @Override
    public void setViewportWidth(float viewportWidth) {
        this.camera.viewportWidth = viewportWidth;
    }

    @Override
    public void moveBy(float f, float f2, float f3) {
        // translate shifts only the position; direction and up stay unchanged.
        this.camera.translate(f, f2, f3);
    }

    @Override
    public Vector32 projectPoint(Vector32 point) {
        return this.project(point.x, point.y, point.z);
    }

    @Override
    public void setDirection(float x, float y, float z) {
        this.camera.direction.set(x, y, z);
        this.camera.direction.nor();
    }

    @Override
    public void setPosition(float x, float y, float z) {
        this.camera.position.set(x, y, z);
    }

    @Override
    public Vector32 project(float x, float y, float z) {
        Vector3 v3 = new Vector3(x, y, z);
        this.camera.project(v3);
        return new Vector32(v3.x, v3.y, v3.z);
    }
}
