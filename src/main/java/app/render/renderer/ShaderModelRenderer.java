/*
 * Draws ModelComponent instances through one ModelBatch, with a shader chosen explicitly for each
 * request. render reads the Request's Kind, looks it up in shaderMap and calls the matching
 * action. For NV12, YV12 and RGBA the action copies the request's marker onto the shader. For
 * point clouds it copies the material and point size onto the shared PointCloudShader before
 * queuing the instance. begin starts the context and then the batch with the camera, and end
 * closes both in reverse order.
 */
package app.render.renderer;

import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.BaseShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;

import app.graphics.TypeMismatchException;
import app.graphics.batch.RenderContext2;
import app.graphics.batch.renderer.AuxBatch;
import app.render.component.ComponentSpec;
import app.render.engine.shader.background.ArShader;
import app.render.engine.shader.background.Nv12Shader;
import app.render.engine.shader.background.PointCloudShader;
import app.render.engine.shader.background.RgbaShader;
import app.render.engine.shader.background.Shader3d;
import app.render.engine.shader.background.Yv12Shader;
import app.render.light.CubemapAsset;
import app.render.model.scene.ModelComponent;
import app.render.pass.background.BackgroundRenderer;
import app.render.shader.wrapper.RendererWrapper;
import app.tracking.EmptyMarker;

import java.util.EnumMap;

public class ShaderModelRenderer extends BaseRenderer implements AuxBatch {
    public final EnumMap<Kind, InstanceRenderAction> shaderMap = new EnumMap(Kind.class);
    /**
     * Nothing in this class creates the NV12, YV12 and RGBA shaders. The owner must assign each
     * one before a request of that kind arrives, and dispose skips any left null.
     */
    public Nv12Shader nv12Shader;
    public Yv12Shader yv12Shader;
    public RgbaShader rgbaShader;
    /**
     * The provider never makes a shader, so every render call here passes one explicitly. This
     * initializer runs after the BaseRenderer constructor, so renderContext is already set when
     * the batch is built.
     */
    public final ModelBatch modelBatch = new ModelBatch(renderContext, new BaseShaderProvider() {
        @Override
        public Shader createShader(Renderable renderable) {
            return null;
        }
    });
    public final ArShader arShader = new ArShader(0);
    public final Shader3d shader3d = new Shader3d();
    public final PointCloudShader pointCloudShader;

    public ShaderModelRenderer() {
        super(new RenderContext(new DefaultTextureBinder(0, 1)));
        this.pointCloudShader = new PointCloudShader();
        this.shaderMap.put(Kind.BACKGROUND3D_SHADER, (obj, rr) -> modelBatch.render(obj, shader3d));
        this.shaderMap.put(Kind.BACKGROUNDAR_SHADER, (obj, rr) -> modelBatch.render(obj, arShader));
        this.shaderMap.put(Kind.BACKGROUNDNV12_SHADER, this::renderNv12);
        this.shaderMap.put(Kind.BACKGROUNDYV12_SHADER, this::renderYv12);
        this.shaderMap.put(Kind.BACKGROUND_RGBA_SHADER, (obj, rr) -> {
            // The marker must be an EmptyMarker, or the cast throws; the NV12 and YV12 actions
            // cast the same way.
            rgbaShader.setMarker((EmptyMarker) rr.marker);
            modelBatch.render(obj, rgbaShader);
        });
        this.shaderMap.put(Kind.BACKGROUNDPOINTCLOUD_SHADER, this::renderPointCloud);
    }

    @Override
    public void dispose() {
        this.modelBatch.dispose();
        this.arShader.program.dispose();
        this.shader3d.program.dispose();
        if (this.nv12Shader != null) {
            this.nv12Shader.dispose();
        }
        if (this.yv12Shader != null) {
            this.yv12Shader.dispose();
        }
        if (this.rgbaShader != null) {
            this.rgbaShader.dispose();
        }
    }

    @Override
    public void end() {
        // Ending the batch flushes its queued instances while the context is still active; only
        // then is the context ended.
        this.modelBatch.end();
        this.renderContext.end();
    }

    @Override
    public void render(RendererWrapper target, Object state) {
        Request request = (Request) state;
        if (target instanceof ModelComponent) {
            // A Kind with no entry in shaderMap gives null here, and render fails with
            // NullPointerException.
            this.shaderMap.get(request.type).apply(((ModelComponent) target).instance, request);
        } else {
            throw new TypeMismatchException(ShaderModelRenderer.class, ModelComponent.class);
        }
    }

    @Override
    public void prepare(ComponentSpec componentSpec) {
    }

    @Override
    public void begin(RenderContext2 renderContext, CubemapAsset renderState) {
        super.begin(renderContext, renderState);
        // The render context must be a CameraWrapper, because the batch begins with its camera.
        this.modelBatch.begin(((CameraWrapper) renderContext).camera);
    }

    @Override
    public void begin(RenderContext2 renderContext) {
        super.begin(renderContext);
        this.modelBatch.begin(((CameraWrapper) renderContext).camera);
    }

    public void renderNv12(ModelInstance instance, Request renderRequest) {
        this.nv12Shader.marker = (EmptyMarker) renderRequest.marker;
        // ModelBatch.render only queues the instance. Drawing, and any use of the shader's fields,
        // happens when end flushes the queue, so values set here must still hold at that point.
        this.modelBatch.render(instance, this.nv12Shader);
    }

    public void renderYv12(ModelInstance instance, Request renderRequest) {
        this.yv12Shader.marker = (EmptyMarker) renderRequest.marker;
        this.modelBatch.render(instance, this.yv12Shader);
    }

    public void renderPointCloud(ModelInstance instance, Request request) {
        PointCloudShader pointCloudShader = this.pointCloudShader;
        // Point-cloud requests must be BackgroundRenderer.ShaderSettings, or this cast throws.
        BackgroundRenderer.ShaderSettings settings = (BackgroundRenderer.ShaderSettings) request;
        pointCloudShader.data.material.setMaterial(settings.material);
        pointCloudShader.data.pointSize = settings.pointSize;
        this.modelBatch.render(instance, this.pointCloudShader);
    }

    public interface InstanceRenderAction {
        void apply(ModelInstance param1, Request param2);
    }
}
