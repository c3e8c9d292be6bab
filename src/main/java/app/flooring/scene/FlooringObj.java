/*
 * Shows one tracked plane as two children: a flat colored quad and a mesh built from the plane's
 * polygon. setPiece must be called before getActiveComponent, because that method casts the piece
 * to PlaneModel without a null check. Each setPiece call places this object at the plane's pose
 * and scales the quad to the plane's extent. It also drops the old mesh child and builds a new one
 * from the plane's vertices and triangles.
 */
package app.flooring.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.quadenix.visualization.gdxengine.basics3d.model.ComposedObj;

import app.ar.scene.PlaneModel;
import app.geom.matrix.Event;
import app.flooring.poi.DynamicObj;
import app.geom.vector2.Vector22;
import app.geom.vector3.Vector32;
import app.geom.vector4.Color2;
import app.geom.vector4.Quaternion2;
import app.log.LogConfig;
import app.render.scene.ModelRenderer;
import app.render.scene.Representation3D;
import app.render.shapes3d.ColorQuad3D;
import app.render.shapes3d.ColorQuad3D.ColorQuad3DParams;
import app.shape.IndexedMeshShape;
import app.render.vertex.VertexMesh;
import app.render.ServiceLocator;
import app.tracking.Piece;
import app.tracking.PlaneOrientation;

/**
 * A 3D object which represents a tracked plane: an outline quad and a mesh of the plane's polygon.
 */
public class FlooringObj extends ComposedObj {

	/**
	 * Quad child; its scale is set from the plane extent in setPiece.
	 */
	public ComponentHolder<ColorQuad3D> surface;

	/**
	 * Mesh child; setPiece replaces it with a new object on every call.
	 */
	public DynamicObj faceObj;

	/**
	 * Plane last passed to setPiece; it is null until that first call.
	 */
	public Piece piece;

	public FlooringObj (BasicObj parent) {
		super(null);
		// Each channel lies in [0.2, 0.8); for example, a random value of 0.5 gives 0.2 + 0.3 =
		// 0.5.
		float r = (float) Math.random() * 0.6f + 0.2f;
		float g = (float) Math.random() * 0.6f + 0.2f;
		float b = (float) Math.random() * 0.6f + 0.2f;
		Color2 color = new Color2(r, g, b, 0.7f);
		Event transform = new Event();
		ColorQuad3DParams params = new ColorQuad3DParams(1f, 1f, transform, color);
		ComponentHolder<ColorQuad3D> surface = new ComponentHolder<>(this);
		// Registering the holder with these params is what gives it its quad component.
		ServiceLocator.register(surface, params);
		this.surface = surface;
		surface.hide();

		DynamicObj shadow = this.faceObj = new DynamicObj(this);
		shadow.hide();

		this.piece = null;
	}

	/**
	 * @return The actual visible components of this object as a set of representations.
	 */
	public Representation3D getActiveComponent () {
		// Vertical planes use the quad's renderer, and all other planes use the mesh's renderer.
		boolean vertical = ((PlaneModel) piece).getOrientation() == PlaneOrientation.VERTICAL;
		if (vertical) {
			return (Representation3D) surface.getComponent(ModelRenderer.typeId);
		} else {
			return (Representation3D) faceObj.getComponent(ModelRenderer.typeId);
		}
	}

	/**
	 * @return Whether this item is certain to have a surface perpendicular to its ground.
	 *         If it's not defined, this is 'false'.
	 */
	public boolean isVertical () {
		if (piece == null) {
			return false;
		}
		return ((PlaneModel) piece).getOrientation() == PlaneOrientation.VERTICAL;
	}

	/**
	 * Given the existing piece's data, updates the representation.
	 *
	 * @param piece The piece the flooring obj is linked to.
	 */
	public void setPiece (Piece piece) {
		this.piece = piece;
		PlaneModel planeModel = (PlaneModel) this.piece;

		// Get position and rotation
		Event mat4 = new Event(planeModel.pose);
		// The pose array's elements 12, 13 and 14 are read as the plane's position.
		float[] values = mat4.values;
		Vector32 vec3 = new Vector32(values[12], values[13], values[14]);
		Quaternion2 quat = new Quaternion2();
		mat4.extractRotation(quat, true);
		Quaternion quaternion = new Quaternion(quat.x, quat.y, quat.z, quat.w);
		// The rotation is applied first, then the position.
		setRotation(quaternion, false);
		setPosition(vec3.x, vec3.y, vec3.z, false);

		// Scale the outline to the plane's extent
		Vector22 size = ((PlaneModel) this.piece).extent;
		float x = size.x;
		float z = size.y;
		// A vertical plane is stretched to 10000 along x; for example, extent (2, 3) gives scale
		// (10000, 1, 3) instead of (2, 1, 3).
		if (planeModel.getOrientation() == PlaneOrientation.VERTICAL) {
			x = 10000.0f;
		}
		this.surface.setScale(new Vector3(x, 1, z), false);

		// Push information to the shadow obj
		PlaneModel.PlaneMesh floorPlaneMesh = ((PlaneModel) this.piece).mesh;
		int vertexBufferRemaining = floorPlaneMesh.vertexCount;
		float[] vertexBuffer = floorPlaneMesh.vertices;
		int indexBufferRemaining = floorPlaneMesh.triangleCount * 3;
		int[] intBuffer = floorPlaneMesh.indices;
		// The indices are copied into a short array, because the mesh constructor and setData take
		// short indices.
		short[] indexBuffer = new short[intBuffer.length];
		for (int i = 0; i < intBuffer.length; i++) {
			indexBuffer[i] = (short) intBuffer[i];
		}

		// Reallocate shadowBox
		this.faceObj.remove();
		DynamicObj shadow = this.faceObj = new DynamicObj(this);
		shadow.hide();
		// The mesh is built only up to 10000 vertices and 30000 indices, that is 10000 triangles;
		// for example, 120 triangles give 360 indices, which passes.
		if (vertexBufferRemaining <= 10000 && indexBufferRemaining <= 30000) {
			if (shadow.mesh == null) {
				long usage = IndexedMeshShape.VertexComponent.COMPONENT_POSITION.value;
				VertexMesh vertexMesh = new VertexMesh(vertexBufferRemaining, vertexBuffer, indexBufferRemaining,
						indexBuffer, usage, shadow.representationColor);
				ServiceLocator.register(shadow, new DynamicObj.MeshParams(vertexMesh));
				shadow.setSelectable(false);
				// Keeps the registered component's mesh, so setData below writes into the buffer
				// that is drawn.
				shadow.mesh = ((DynamicObj.DynamicRepresentation) shadow.getComponent(ModelRenderer.typeId)).mesh;
			}
			shadow.mesh.setData(vertexBufferRemaining, vertexBuffer, indexBufferRemaining, indexBuffer);
		} else {
			String message = "Too many faces for mesh: " + shadow;
			Object[] messageArgs = new Object[0];
			Object[] logArgs = new Object[3];
			StringBuilder indent = new StringBuilder();
			// Indents by two spaces per LogConfig.indent level; for example, level 2 gives four
			// spaces.
			for (int level = 0; level < LogConfig.indent; level++) {
				indent.append("  ");
			}
			logArgs[0] = indent.toString();
			logArgs[1] = "";
			logArgs[2] = String.format(message, messageArgs);
			// The result is "[3D] ", the indent, two spaces, then the message, and each line is
			// logged separately.
			String[] lines = String.format("[3D] %s %s %s", logArgs).split("\n");
			for (String line : lines) {
				Gdx.app.log("[3D]", line);
			}
		}
	}


}
