/*
 * Sends each batch of scene models to one of two FlatShaders: an orange outline shader pushed out
 * by OUTLINE_WIDTH, or a white flat-colour shader. begin picks one from selection, and render and
 * end go to that same shader until the next begin.
 */
package app.render.engine.shader;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

/**
 * The scene renderer's one-colour shader state: with {@link #selection} on it draws the outline
 * around selected models (shaders/outline), otherwise models in one flat colour, as the stencil
 * passes need (shaders/selection). The flag is read when a batch of models begins.
 */
public class SceneState implements Shader {
    /** Width, in world units, by which the outline stands out of a selected model. */
    public static final float OUTLINE_WIDTH = 8f;

    public boolean selection;
    public final FlatShader outlineShader =
            new FlatShader("shaders/outline.vert", "shaders/outline.frag", new Color(1f, 0.6f, 0f, 1f));
    public final FlatShader colorShader =
            new FlatShader("shaders/selection.vert", "shaders/selection.frag", new Color(Color.WHITE));
    /**
     * Starts as colorShader, so render and end have a target even before the first begin.
     */
    private FlatShader current = colorShader;

    public SceneState() {
        // Only the outline shader gets a width; colorShader keeps zero and pushes nothing out.
        outlineShader.outlineWidth = OUTLINE_WIDTH;
    }

    /**
     * Empty, because both programs are compiled when their FlatShaders are built.
     */
    @Override
    public void init() {
    }

    @Override
    public int compareTo(final Shader other) {
        // Returns 0 only for itself; any other shader compares as greater, so no real order is
        // given.
        return other == this ? 0 : 1;
    }

    @Override
    public boolean canRender(final Renderable instance) {
        return true;
    }

    @Override
    public void begin(final Camera camera, final RenderContext context) {
        // A change to selection during a batch takes effect only at the next begin, which keeps
        // each batch on one program.
        current = selection ? outlineShader : colorShader;
        current.begin(camera, context);
    }

    @Override
    public void render(final Renderable renderable) {
        current.render(renderable);
    }

    @Override
    public void end() {
        current.end();
    }

    @Override
    public void dispose() {
        outlineShader.dispose();
        colorShader.dispose();
    }
}
