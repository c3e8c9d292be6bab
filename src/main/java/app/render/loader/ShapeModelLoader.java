/*
 * Builds models made in code. The IndexedAttribute passed in the load parameters lists shapes, and
 * each shape is handed to the builder registered for its exact class. All of them add parts to one
 * ModelBuilder, whose single Model is wrapped with the attribute in a MeshBoundsCache. Nothing is
 * read off the GL thread: no dependencies are declared and loadAsync does nothing, so the whole
 * build runs in loadSync. The asset manager falls back to this loader for Renderer names that
 * match none of the registered extensions.
 */
package app.render.loader;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

import app.model.api.ShapeBuilder;
import app.model.builders.shapes.ArrowBuilder;
import app.model.builders.shapes.EllipseBuilder;
import app.model.builders.shapes.IndexedMeshBuilder;
import app.model.builders.shapes.LineBuilder;
import app.model.builders.shapes.ModelNodeBuilder;
import app.model.builders.shapes.RawMeshBuilder;
import app.model.builders.shapes.RectBuilder;
import app.model.builders.shapes.SphereBuilder;
import app.model.builders.shapes.TexturedRectBuilder;
import app.model.data.ModelData;
import app.render.attribute.IndexedAttribute;
import app.render.loader.base.BaseLoader;
import app.render.model.scene.MeshBoundsCache;
import app.render.shader.Renderer;
import app.render.vertex.VertexMesh;
import app.shape.ArrowShape;
import app.shape.EllipseShape;
import app.shape.IndexedMeshShape;
import app.shape.LineShape;
import app.shape.RawMeshShape;
import app.shape.RectShape;
import app.shape.Shape;
import app.shape.SphereShape;

/**
 * Loads the models made in code (spheres, quads, lines, arrows...): the {@link IndexedAttribute}
 * they are asked for with lists their shapes, which the shape builders turn into the parts of one
 * model. No file is read.
 */
@SuppressWarnings("rawtypes")
public class ShapeModelLoader extends AsynchronousAssetLoader<Renderer, BaseLoader.Parameters<Renderer>> {

    /** The builder of each kind of shape. */
    public final Map<Class<? extends Shape>, ShapeBuilder> builders = new HashMap<>();

    /**
     * Lookups use shape.getClass(), so every subclass needs its own entry. TexturedRect is
     * registered apart from RectShape and gets TexturedRectBuilder. RawMeshShape and VertexMesh
     * each get their own RawMeshBuilder instance.
     */
    public ShapeModelLoader(final FileHandleResolver resolver) {
        super(resolver);
        builders.put(ArrowShape.class, new ArrowBuilder());
        builders.put(EllipseShape.class, new EllipseBuilder());
        builders.put(IndexedMeshShape.class, new IndexedMeshBuilder());
        builders.put(LineShape.class, new LineBuilder());
        builders.put(RawMeshShape.class, new RawMeshBuilder());
        builders.put(VertexMesh.class, new RawMeshBuilder());
        builders.put(RectShape.class, new RectBuilder());
        builders.put(RectShape.TexturedRect.class, new TexturedRectBuilder());
        builders.put(SphereShape.class, new SphereBuilder());
        builders.put(ModelData.class, new ModelNodeBuilder());
    }

    @Override
    public Array<AssetDescriptor> getDependencies(final String fileName, final FileHandle file, final BaseLoader.Parameters<Renderer> parameters) {
        // No other asset has to be loaded first, as the shapes carry all their data.
        return null;
    }

    /**
     * Left empty because there is nothing to read in the background; the meshes are made in
     * loadSync.
     */
    @Override
    public void loadAsync(final AssetManager manager, final String fileName, final FileHandle file, final BaseLoader.Parameters<Renderer> parameters) {
    }

    /** Builds on the GL thread, as building makes the meshes. */
    @Override
    public Renderer loadSync(final AssetManager manager, final String fileName, final FileHandle file, final BaseLoader.Parameters<Renderer> parameters) {
        // Parameters are required here: the shapes come only from their attribute, and that
        // attribute must be an IndexedAttribute.
        final IndexedAttribute attribute = (IndexedAttribute) parameters.attribute;
        final ModelBuilder modelBuilder = new ModelBuilder();
        // Every shape's parts go into the same builder between begin and end, in the order the
        // attribute lists them. A list of a sphere and two lines yields one model with the
        // sphere's part first.
        modelBuilder.begin();
        for (final Shape shape : attribute.attributes) {
            builders.get(shape.getClass()).build(shape, modelBuilder);
        }
        // end() returns the finished Model, and the wrapper computes its meshes' bounds right
        // away, so those bounds match the shapes as built.
        return new MeshBoundsCache(modelBuilder.end(), attribute);
    }
}
