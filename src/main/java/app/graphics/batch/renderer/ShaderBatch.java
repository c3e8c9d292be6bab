/*
 * Scene model batch contract: ShaderType picks the shader, ShaderAttribute carries per-draw
 * switches and stencil bits, and the two render methods draw a whole model or only its named
 * nodes.
 */
package app.graphics.batch.renderer;

import app.render.shader.wrapper.RendererWrapper;
import engine.collections.InnerArray;

/**
 * A batch that draws scene models with a choice of shader. Renderers implement it beside their
 * raw base renderer, so it names no draw option type either.
 */
@SuppressWarnings("rawtypes")
public interface ShaderBatch extends BatchRenderer {

    enum ShaderType {
        /** The model's own materials. */
        SCENE_SHADER,
        /** The outline drawn around selected models. */
        SELECTION_SHADER,
        /** One flat colour, for stencil fills. */
        SIMPLECOLOR_SHADER,
        /** The background gradient. */
        GRADIANT_SHADER
    }

    /**
     * Which shader draws a model and the stencil bits it writes: {@link #enable} and
     * {@link #disable} set and clear bits of the reference value and of the mask.
     */
    class ShaderAttribute {
        public ShaderType type;
        /** Draws with a disabled attribute are skipped (e.g. during a debug pass). */
        public boolean enabled = true;
        /** Whether the draw writes depth; a pass that only marks alpha turns it off. */
        public boolean depthWrite = true;
        /**
         * Both start at 0 with the one-argument constructor.
         */
        public int stencilRef;
        public int stencilMask;

        public ShaderAttribute(final ShaderType type) {
            this(type, 0, 0);
        }

        public ShaderAttribute(final ShaderType type, final int stencilRef, final int stencilMask) {
            this.type = type;
            this.stencilRef = stencilRef;
            this.stencilMask = stencilMask;
        }

        public void enable(final int refBits, final int maskBits) {
            // Bits are ORed in and stay set; for example ref 0b0001 and mask 0b0001 with
            // enable(0b0100, 0b0110) give ref 0b0101 and mask 0b0111. Enabling the same bits twice
            // changes nothing.
            stencilRef |= refBits;
            stencilMask |= maskBits;
        }

        public void disable(final int refBits, final int maskBits) {
            // Only the given bits are cleared: ref 0b0101 with disable(0b0001, 0) becomes 0b0100,
            // and the mask is untouched. Clearing bits that are not set changes nothing.
            stencilRef &= ~refBits;
            stencilMask &= ~maskBits;
        }
    }

    void renderShader(RendererWrapper target, ShaderType type, ShaderAttribute attributes);

    /** Draws only the named nodes of the model. */
    void renderWithShader(RendererWrapper target, ShaderType type, ShaderAttribute attributes, InnerArray<String> nodes);
}
