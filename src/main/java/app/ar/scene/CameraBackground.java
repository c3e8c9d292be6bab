/*
 * Draws the camera image as a full-screen textured quad through an orthographic camera centered on
 * the screen. The constructor compiles a shader that samples an external OES texture, creates that
 * texture on unit 0 and builds a quad whose corners start collapsed at the origin. updateTransform
 * must run once viewWidth and viewHeight are set before render shows anything. The constructor and
 * dispose call GL directly, so both need a current GL context.
 */
package app.ar.scene;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;

public class CameraBackground implements Disposable
{

    /**
     * Name of the external OES texture created in the constructor and deleted in dispose.
     */
    public final int[] textureId = new int[1];
    public final ShaderProgram shader;
    public final Camera camera;
    public final Mesh quad;

    public int viewWidth;
    public int viewHeight;

    public CameraBackground()
    {
        super();

        // Prepare openGL to accept texture data
        shader = new ShaderProgram(
            "" +
                "attribute highp vec4 a_position; \n" +
                "attribute highp vec2 a_texCoord0;" +
                "uniform highp mat4 camTransform;" +
                "varying highp vec2 varTexCoordinate;" +
                "void main() \n" +
                "{ \n" +
                " gl_Position = camTransform * a_position; \n" +
                " varTexCoordinate = a_texCoord0;\n" +
                "} \n",
            "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "uniform samplerExternalOES texture;\n" +
                "varying highp vec2 varTexCoordinate;\n" +
                "void main()                 \n" +
                "{                           \n" +
                "  gl_FragColor = texture2D(texture, varTexCoordinate);    \n" +
                "}");

        // The sampler uniform is never set, so it reads unit 0, GL's default, which is the unit
        // made active here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glGenTextures(1, textureId, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);

        // The default camera position is the origin, so screen coordinates run from minus to plus
        // half the screen size around the quad's center.
        camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        quad = new Mesh(
            true,
            4,
            6,
            VertexAttribute.Position(),
            VertexAttribute.TexCoords(0));

        // Each vertex is x, y, z, u, v; the v values put texture row 0 at the top edge, so the
        // image is not upside down.
        float initialVertices[] = new float[]
            {
                // Index order
                // 3--2
                // |  |
                // 0--1
                0.0f, 0.0f, 0f, 0f, 1f,
                0.0f, 0.0f, 0f, 1f, 1f,
                0.0f, 0.0f, 0f, 1f, 0f,
                0.0f, 0.0f, 0f, 0f, 0f
            };

        quad.setVertices(initialVertices);
        // Two triangles, 0-1-2 and 2-3-0, cover the quad.
        quad.setIndices(new short[]{
            0, 1, 2, 2, 3, 0
        });
    }

    /**
     * Render the background
     */
    public void render()
    {
        // Rebinds the texture on every draw, so other drawing between frames cannot leave a
        // different texture on that target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);
        shader.begin();
        shader.setUniformMatrix("camTransform", camera.combined);
        quad.render(shader, GL20.GL_TRIANGLES);
        shader.end();
    }

    /**
     * Updates the size and rotation of the current background
     *
     * @param rotate90 If the screen is vertical
     * @param flip     If the current camera layer is front facing
     */
    public void updateTransform(boolean rotate90, boolean flip)
    {
        // Centers the quad on the origin using integer halves. For example, a viewWidth of 1441
        // spans -720 to 721, which keeps the total width exact.
        quad.setVertices(new float[]
            {
                -viewWidth / 2, -viewHeight / 2, 0f, 0f, 1f,
                -viewWidth / 2 + viewWidth, -viewHeight / 2, 0f, 1f, 1f,
                -viewWidth / 2 + viewWidth, -viewHeight / 2 + viewHeight, 0f, 1f, 0f,
                -viewWidth / 2, -viewHeight / 2 + viewHeight, 0f, 0f, 0f
            });

        Matrix4 uvTransform = new Matrix4();
        if (rotate90)
        {
            uvTransform.rotate(Vector3.Z, -90);
        }

        if (flip)
        {
            uvTransform.rotate(Vector3.Z, 180);
        }

        // Mesh.transform rotates the vertex positions, so with rotate90 a 1920x1440 quad becomes
        // 1440 wide and 1920 tall. flip adds a further half turn.
        quad.transform(uvTransform);
        camera.update();
    }

    /**
     * Class clean up
     */
    @Override
    public void dispose()
    {
        shader.dispose();
        quad.dispose();
        // Frees the GL texture after the shader and mesh, using the same name array filled by
        // glGenTextures.
        GLES20.glDeleteTextures(1, textureId, 0);
    }
}
