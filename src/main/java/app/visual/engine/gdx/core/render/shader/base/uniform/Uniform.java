/*
 * Pairs a uniform's name with the material attribute mask that MaskedShaderRule checks.
 */
package app.visual.engine.gdx.core.render.shader.base.uniform;

import app.render.shader.rule.MaskedShaderRule;

/**
 * A named shader uniform that is only set for materials holding every attribute of its mask.
 */
public class Uniform extends MaskedShaderRule {

    /**
     * Both values go straight to MaskedShaderRule; this class adds nothing of its own.
     */
    public Uniform(final String name, final long materialMask) {
        super(name, materialMask);
    }
}
