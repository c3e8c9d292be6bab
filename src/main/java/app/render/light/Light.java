/*
 * Lights share a four-component value named transform, which starts at all ones, and a visibility
 * flag. Directional and point lights each add a color that starts at zero.
 */
package app.render.light;

import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;

public abstract class Light {
    public final Color2 transform;
    public boolean visible;

    public Light(){
        final Float one = 1.0F;
        transform = new Color2(one, one, one, one);
    }

    public static class DirectionalLight extends Light {
        public final Vector32 color = new Vector32(0.0F);
    }

    public static class PointLight extends Light {
        public final Vector32 color = new Vector32(0.0F);
    }
}
