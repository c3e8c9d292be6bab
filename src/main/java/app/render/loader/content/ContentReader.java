/*
 * Converts the engine's own model data into libGDX's model description, and from that into a
 * Model. toGdx(ModelData) copies the version and walks the meshes, materials and nodes in order,
 * each through its own private converter. Vertex usages, primitive types and texture usages are
 * mapped from the engine's numbering to libGDX's constants. Nodes are converted recursively, with
 * the children inside their parent.
 */
package app.render.loader.content;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMaterial;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNode;
import com.badlogic.gdx.graphics.g3d.model.data.ModelNodePart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelTexture;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import app.model.data.MeshData;
import app.model.data.MeshData.MeshPart2;
import app.model.data.ModelData;
import app.model.data.Node2;
import app.model.data.VertexAttribute2;
import app.model.data.material.Attribute2;
import app.model.data.material.Material2;

/**
 * Turns a model as read from a file ({@link ModelData}) into a libGDX {@link Model}: its meshes,
 * its materials with their textures (handed by the texture provider) and its node hierarchy.
 */
public class ContentReader {

    /** Builds the model; its textures are looked up by file name through the provider. */
    public Model read(final ModelData data, final TextureProvider textures) {
        // libGDX builds meshes, materials and nodes from the description and asks the provider for
        // each texture file name, so this must run on the GL thread.
        return new Model(toGdx(data), textures);
    }

    /** The libGDX description of the model, which libGDX builds meshes and materials from. */
    public com.badlogic.gdx.graphics.g3d.model.data.ModelData toGdx(final ModelData data) {
        final com.badlogic.gdx.graphics.g3d.model.data.ModelData gdx = new com.badlogic.gdx.graphics.g3d.model.data.ModelData();
        gdx.version[0] = (short) data.majorVersion;
        gdx.version[1] = (short) data.minorVersion;
        // Meshes, materials and nodes are added in the order of the source lists.
        for (final MeshData mesh : data.meshes) {
            gdx.meshes.add(toGdx(mesh));
        }
        for (final Material2 material : data.materials) {
            gdx.materials.add(toGdx(material));
        }
        for (final Node2 node : data.nodes) {
            gdx.nodes.add(toGdx(node));
        }
        return gdx;
    }

    private static ModelMesh toGdx(final MeshData mesh) {
        final ModelMesh gdx = new ModelMesh();
        gdx.id = mesh.id;
        // The same vertex array is handed on, not copied, so changes made to it before the Model
        // is built show in the meshes.
        gdx.vertices = mesh.vertices;
        // The attributes keep their order, which is the layout of each vertex in the float array.
        // For example, a position followed by a normal means six floats per vertex.
        gdx.attributes = new VertexAttribute[mesh.attributes.length];
        for (int i = 0; i < mesh.attributes.length; i++) {
            gdx.attributes[i] = toGdx(mesh.attributes[i]);
        }
        gdx.parts = new ModelMeshPart[mesh.parts.size()];
        int index = 0;
        for (final MeshPart2 part : mesh.parts) {
            final ModelMeshPart gdxPart = new ModelMeshPart();
            gdxPart.id = part.id;
            gdxPart.primitiveType = toGdx(part.primitiveType);
            // libGDX meshes take 16-bit indices.
            gdxPart.indices = new short[part.indices.length];
            for (int i = 0; i < part.indices.length; i++) {
                // Each index keeps its low 16 bits, and libGDX reads indices as unsigned. So 40000
                // is stored as -25536 and still names vertex 40000, but indices must stay within 0
                // to 65535.
                gdxPart.indices[i] = (short) part.indices[i];
            }
            gdx.parts[index++] = gdxPart;
        }
        return gdx;
    }

    /** The model files number their usages differently from libGDX, hence the mapping. */
    private static VertexAttribute toGdx(final VertexAttribute2 attribute) {
        // Each usage maps to libGDX's standard attribute, which also fixes the attribute's size
        // and shader name. A usage not listed here stops the load with an exception.
        switch (attribute.usage) {
            case VertexAttribute2.POSITION:
                return VertexAttribute.Position();
            case VertexAttribute2.NORMAL:
                return VertexAttribute.Normal();
            case VertexAttribute2.COLOR:
                // An unpacked color is four floats per vertex; a packed color is four bytes stored
                // in one float.
                return VertexAttribute.ColorUnpacked();
            case VertexAttribute2.PACKED_COLOR:
                return VertexAttribute.ColorPacked();
            case VertexAttribute2.TEX_COORD:
                // The unit picks the texture-coordinate set, so unit 1 is the mesh's second set of
                // coordinates.
                return VertexAttribute.TexCoords(attribute.unit);
            case VertexAttribute2.TANGENT:
                return VertexAttribute.Tangent();
            case VertexAttribute2.BINORMAL:
                return VertexAttribute.Binormal();
            default:
                throw new IllegalArgumentException("Unknown vertex attribute usage " + attribute.usage);
        }
    }

    private static int toGdx(final MeshPart2.PrimitiveType type) {
        switch (type) {
            case POINT:
                return GL20.GL_POINTS;
            case LINE:
                return GL20.GL_LINES;
            case LINE_LOOP:
                return GL20.GL_LINE_LOOP;
            case LINE_STRIP:
                return GL20.GL_LINE_STRIP;
            case TRIANGLE_STRIP:
                return GL20.GL_TRIANGLE_STRIP;
            case TRIANGLE_FAN:
                return GL20.GL_TRIANGLE_FAN;
            default:
                // Plain triangles, and any type not listed above, are drawn as triangle lists.
                return GL20.GL_TRIANGLES;
        }
    }

    /** The material's first id is the one node parts name it by; its textures keep their usage. */
    private static ModelMaterial toGdx(final Material2 material) {
        final ModelMaterial gdx = new ModelMaterial();
        // A material needs at least one id; any further ids are not carried over.
        gdx.id = material.ids.get(0);
        // Only texture attributes are turned into libGDX textures; the material's other attributes
        // are not converted here.
        for (final java.util.Map.Entry<Integer, Material2.IAttribute> entry : material.attributes.entrySet()) {
            if (entry.getValue() instanceof Material2.TextureAttribute2) {
                final ModelTexture texture = new ModelTexture();
                texture.fileName = ((Material2.TextureAttribute2) entry.getValue()).descriptor.fileName;
                // The file name doubles as the texture id, so two textures of the same file share
                // an id.
                texture.id = texture.fileName;
                texture.usage = textureUsage(entry.getKey());
                // The list is made when the first texture is found, so a material without textures
                // keeps a null list.
                if (gdx.textures == null) gdx.textures = new Array<>();
                gdx.textures.add(texture);
            }
        }
        return gdx;
    }

    private static int textureUsage(final int usage) {
        switch (usage) {
            case Attribute2.AMBIENT_TEXTURE_USAGE:
                return ModelTexture.USAGE_AMBIENT;
            case Attribute2.NORMAL_TEXTURE_USAGE:
                return ModelTexture.USAGE_NORMAL;
            default:
                // Any usage other than ambient and normal is treated as diffuse.
                return ModelTexture.USAGE_DIFFUSE;
        }
    }

    /** A node part names the material it is drawn with in {@link Node2.NodePart2#meshId}. */
    private static ModelNode toGdx(final Node2 node) {
        final ModelNode gdx = new ModelNode();
        gdx.id = node.id;
        // The transform is copied into new vectors and a new quaternion, so the engine's node can
        // change later without moving the libGDX node.
        gdx.translation = new Vector3(node.translation.x, node.translation.y, node.translation.z);
        gdx.rotation = new Quaternion(node.rotation.x, node.rotation.y, node.rotation.z, node.rotation.w);
        gdx.scale = new Vector3(node.scale.x, node.scale.y, node.scale.z);
        gdx.parts = new ModelNodePart[node.parts.size()];
        int index = 0;
        for (final Node2.NodePart2 part : node.parts) {
            final ModelNodePart gdxPart = new ModelNodePart();
            gdxPart.materialId = part.meshId;
            // Must equal the id of a part in one of the meshes, or libGDX cannot find the
            // geometry.
            gdxPart.meshPartId = part.meshPartId;
            gdx.parts[index++] = gdxPart;
        }
        gdx.children = new ModelNode[node.children.size()];
        index = 0;
        for (final Node2 child : node.children) {
            // Children are converted depth first, each becoming its own ModelNode tree under this
            // one.
            gdx.children[index++] = toGdx(child);
        }
        return gdx;
    }
}
