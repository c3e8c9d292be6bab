/*
 * Supplies the per-renderable transform uniforms as four MaskedShaderRule constants built from
 * uniform names alone, plus four setters. Each setter computes its matrix from the renderable's
 * worldTransform and, in two cases, the shader's camera. Three setters keep a scratch matrix in
 * their own instance, so each call overwrites the previous result before uploading it.
 */
package app.render.shader.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.talrerel.quadenix.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

import app.render.shader.rule.MaskedShaderRule;
import app.render.shader.rule.RejectingShaderRule;
import app.render.shader.rule.ShaderFilter;

public class TransformUniforms {

    /**
     * Built from the uniform name alone, with no attribute type passed.
     */
    public static final MaskedShaderRule worldTransform = new MaskedShaderRule("u_worldTrans");
    public static final MaskedShaderRule viewWorldTransform = new MaskedShaderRule("u_viewWorldTrans");
    public static final MaskedShaderRule projViewWorldTransform =
            new MaskedShaderRule("u_projViewWorldTrans");
    public static final MaskedShaderRule normalMatrix = new MaskedShaderRule("u_normalMatrix");

    public static final ShaderFilter worldTransformSetter = new RejectingShaderRule() {
        @Override
        public void applyState(
                final InnerBaseShader shader,
                final int uniformLocation,
                final Renderable referent,
                final Attributes combinedAttributes) {
            // Uploads the renderable's world matrix as is, with nothing computed.
            shader.set(uniformLocation, referent.worldTransform);
        }
    };
    public static final ShaderFilter modelViewSetter = new RejectingShaderRule() {
        // Scratch matrix owned by this one static setter and reused on every call, which avoids an
        // allocation per renderable.
        public final Matrix4 matrix = new Matrix4();

        @Override
        public void applyState(
                final InnerBaseShader shader,
                final int uniformLocation,
                final Renderable referent,
                final Attributes attributes) {
            // set copies the camera view first so that mul does not alter the camera; view times
            // world takes model space to eye space.
            shader.set(uniformLocation, matrix.set(shader.camera.view).mul(referent.worldTransform));
        }
    };
    public static final ShaderFilter projViewWorldSetter = new RejectingShaderRule() {
        public final Matrix4 matrix = new Matrix4();

        @Override
        public void applyState(
                final InnerBaseShader shader,
                final int uniformLocation,
                final Renderable referent,
                final Attributes attributes) {
            // camera.combined already holds projection times view, so one multiply gives the full
            // model-to-clip transform.
            shader.set(uniformLocation, matrix.set(shader.camera.combined).mul(referent.worldTransform));
        }
    };
    public static final ShaderFilter normalMatrixSetter = new RejectingShaderRule() {
        public final Matrix3 matrix = new Matrix3();

        @Override
        public void applyState(
                final InnerBaseShader shader,
                final int uniformLocation,
                final Renderable referent,
                final Attributes attributes) {
            // Matrix3.set(Matrix4) keeps the upper-left 3x3, and its inverse transpose keeps
            // normals perpendicular under non-uniform scale: a world scale of (2, 1, 1) gives a
            // normal matrix that scales x by 0.5. A zero scale makes the matrix singular, and
            // libGDX's inv throws for it.
            shader.set(uniformLocation, matrix.set(referent.worldTransform).inv().transpose());
        }
    };
}
