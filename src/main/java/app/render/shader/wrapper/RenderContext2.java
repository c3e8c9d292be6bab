/*
 * Supplies named vectors, camera bounds and world bounds, and creates ray settings from a
 * position, a projection ray and an intersection mode.
 */
package app.render.shader.wrapper;

import app.engine.bounds.Bounds;
import app.geom.vector3.Vector32;

public interface RenderContext2 {
    Vector32 getVector(String profile);

    Bounds getCamera();

    RayConfig createRay(Vector32 position, Vector32 projectionRay, IntersectionMode intersectionMode);

    Bounds getWorldTransform();

    enum IntersectionMode {
        GLOBALBOUNDINGBOX_INTERSECTION,
        TRIANGLE_INTERSECTION,
        TRIANGLE_FAST_INTERSECTION
    }

    class RayConfig {
        /**
         * Its negative cutoff means DEFAULT reports itself as disabled.
         */
        public static final RayConfig DEFAULT = new RayConfig(new Vector32(0.0F), -1.0F, "");

        public final Vector32 position;
        public float cutoff;
        public String label;

        public RayConfig(){
            this.position = new Vector32(0.0F);
            // label stays null here, while the other constructors set it.
            cutoff = -1;
        }

        public RayConfig(float x, float y, float z, float cutoff, String label){
            this.position = new Vector32(0.0F);
            this.position.x = x;
            this.position.y = y;
            this.position.z = z;

            this.cutoff = cutoff;
            this.label = label;
        }

        public RayConfig(Vector32 position, float cutoff, String label){
            this.position = new Vector32(0.0F);
            // The field is always a vector of its own and never the argument object.
            this.position.copyFrom(position);

            this.cutoff = cutoff;
            this.label = label;
        }

        /**
         * Only a positive, finite cutoff enables the ray: -1, 0 and infinity give false, 5 gives
         * true, and NaN fails the comparison.
         */
        public boolean isEnabled(){
            return cutoff > 0 && !Float.isInfinite(cutoff);
        }
    }
}
