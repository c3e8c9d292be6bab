/*
 * Draws the AR feature points in one colour and point size, both taken from data. Two uniforms use
 * libGDX's default setters for the camera and world transforms. The other two read data each time
 * they are set, so changing data before a draw is enough. The program is compiled once in the
 * constructor, and begin sets the depth test and alpha blending.
 */
package app.render.engine.shader.background;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.geom.vector4.Color2;
import app.render.engine.shader.ProgramSources;

/**
 * Draws the tracked feature points of the AR session as points of one colour and size
 * ({@link #data}), blended over the camera picture.
 */
public class PointCloudShader extends InnerBaseShader {

    /** The colour the points are drawn in. */
    public static class PointMaterial {
        /**
         * Starts as cyan; the field is final, so setMaterial copies values into it.
         */
        public final Color color = new Color(Color.CYAN);

        public void setMaterial(final Color2 material) {
            // Copies the four components, so later changes to the Color2 do not reach the points.
            color.set(material.red, material.green, material.blue, material.alpha);
        }
    }

    /** What the points are drawn with, set before each draw. */
    public static class Data {
        public final PointMaterial material = new PointMaterial();
        /** Point size in pixels. */
        public float pointSize = 1f;
    }

    /**
     * One instance per shader; callers change its contents rather than replace it.
     */
    public final Data data = new Data();

    public PointCloudShader() {
        register("u_projViewTrans", DefaultShader.Setters.projViewTrans);
        register("u_worldTrans", DefaultShader.Setters.worldTrans);
        register("u_color", new GlobalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                shader.set(inputID, data.material.color);
            }
        });
        register("u_pointSize", new GlobalSetter() {
            @Override
            public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                shader.set(inputID, data.pointSize);
            }
        });
        init(ProgramSources.program("", "shaders/pointcloud.vert", "shaders/pointcloud.frag"), null);
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        super.begin(camera, context);
        // A point passes when it is at or nearer than the stored depth.
        context.setDepthTest(GL20.GL_LEQUAL);
        // Blending is always on, so the colour's alpha decides how much of the camera picture
        // shows through; the default cyan has alpha 1 and covers it.
        context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
}
