/*
 * Holds global, mutable render options; ModelRenderer reads debugPass on each forced render to
 * decide on its extra alpha pass.
 */
package app.render.scene;

import app.geom.vector4.Color2;

public final class RenderSettings {

    public static final Color2 highlightColor = new Color2(0.388f, 0.925f, 0.329f, 1f);
    public static boolean debugPass = false;
    public static float lineWidth = 2f;
    public static RenderMode renderMode = RenderMode.MESH_MODE;

    /** Ways the scene can draw its models. */
    public enum RenderMode {
        BOX_MODE,
        FRAMEBUFFER_MODE,
        MESH_MODE
    }

}
