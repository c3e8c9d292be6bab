/*
 * Adapts libGDX's BaseShader so that uniforms are declared with the engine's MaskedShaderRule and
 * ShaderFilter types. register turns each rule into a libGDX Uniform, wraps the filter in a libGDX
 * Setter and returns the index that has and loc use later. The shader never refuses a renderable
 * and counts every other instance as different from itself. Building the program and running
 * BaseShader's own init are left to the subclass.
 */
package com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;

import app.render.shader.rule.MaskedShaderRule;
import app.render.shader.rule.ShaderFilter;

/**
 * The engine's base shader: libGDX's {@link BaseShader} (program, camera, render context and the
 * typed {@code set} calls), with uniforms registered as the engine's rules and setters.
 */
public abstract class InnerBaseShader extends BaseShader {

    /**
     * Registers a uniform: {@code rule} says for which renderables it is set (its material and
     * environment masks), {@code setter} fills it, once per frame when it accepts this shader
     * (a global uniform) or else for every renderable.
     *
     * @return the uniform's index, for {@link #has(int)} and {@link #loc(int)}
     */
    public int register(final MaskedShaderRule rule, final ShaderFilter setter) {
        // The rule's name and its three masks go into the Uniform unchanged; a null setter
        // registers the uniform with no setter, so nothing fills it automatically.
        return register(
                new Uniform(rule.name, rule.requiredMaterialMask, rule.requiredEnvironmentMask, rule.requiredMask),
                setter == null ? null : new Setter() {
                    @Override
                    public boolean isGlobal(BaseShader shader, int inputID) {
                        // BaseShader passes itself as shader; the adapter ignores that argument
                        // and gives the filter this instance instead, which is the same object. A
                        // true answer makes BaseShader set the uniform once in begin rather than
                        // once per renderable.
                        return setter.accepts(InnerBaseShader.this, inputID);
                    }

                    @Override
                    public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
                        setter.applyState(InnerBaseShader.this, inputID, renderable, combinedAttributes);
                    }
                });
    }

    /** The program is built by the subclass's constructor. */
    @Override
    public void init() {
    }

    @Override
    public boolean canRender(final Renderable renderable) {
        // Every renderable is accepted, so a libGDX shader provider that asks canRender will reuse
        // this shader for anything it is offered.
        return true;
    }

    /** Each shader has its own program: it sorts apart from every other. */
    @Override
    public int compareTo(final Shader other) {
        // Returns 0 only when other is this very instance and 1 for any other shader.
        return other == this ? 0 : 1;
    }
}
