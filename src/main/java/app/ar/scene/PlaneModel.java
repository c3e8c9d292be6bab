/*
 * Converts an ARCore plane into a model with a pose, position, extent and triangle mesh in
 * millimetres. The plane's center pose is placed into the reference frame by multiplying the
 * reference matrix by the plane matrix. The scaled translation is then written back into that
 * pose. PlaneMesh triangulates the plane's boundary polygon in the plane's own x-z frame.
 * getOrientation reads the plane's type at call time, while isHorizontal keeps the flag passed to
 * the constructor.
 */
package app.ar.scene;

import com.badlogic.gdx.math.DelaunayTriangulator;
import com.badlogic.gdx.utils.ShortArray;
import com.google.ar.core.Plane;
import com.talrerel.quadenix.core.utils.callbacks.Callback;

import app.geom.vector2.Vector22;
import app.geom.vector3.Vector32;
import app.geom.matrix.Event;
import app.tracking.PlaneOrientation;
import app.tracking.Piece;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class PlaneModel implements Piece
{
    public final PlaneMesh mesh;
    public final Plane plane;
	public final Vector22 extent;
	public final Event pose;
	public final String planeId;
	public final Vector32 position;
	/**
	 * Holds the caller's flag unchanged; it is not derived from the plane type.
	 */
	public final boolean isHorizontal;
	
	public PlaneModel(Plane plane, Event referencePose, boolean isDownHorizontal)
	{
		if (plane == null)
        {
            throw new NullPointerException("plane cannot be null");
        }
        this.plane = plane;
		isHorizontal = isDownHorizontal;
        
        planeId = new StringBuilder().append("Plane").append(this.plane.hashCode()).toString();

        // Convert to model's coordinate system
        float[] rotation = new float[16];
        this.plane.getCenterPose().toMatrix(rotation, 0);
        
        Event modelPose = new Event(referencePose);
        // The product is reference × plane, so the plane's pose is expressed in the reference
        // frame.
        modelPose.set(new Event(multiply(referencePose.values, rotation)));
        this.pose = modelPose;
        Vector32 translation = new Vector32(this.pose.values[12], this.pose.values[13], this.pose.values[14]);
        Vector32 scaled = new Vector32(translation);
        // ARCore poses are in metres, so scaling by 1000 gives millimetres. A translation of
        // (0.25, 0, -1.2) becomes (250, 0, -1200).
        scaled.scale(1000f);
        this.position = scaled;
        
        // Indices 12 to 14 are the translation column of the column-major matrix, so the pose
        // carries the millimetre position.
        this.pose.values[12] = position.x;
        this.pose.values[13] = position.y;
        this.pose.values[14] = position.z;

        mesh = new PlaneMesh(new StringBuilder().append("Mesh-").append(planeId).toString(), this.plane, null);

        // The extent is scaled by the same 1000 factor so it matches the millimetre position and
        // mesh.
        extent = new Vector22(this.plane.getExtentX() * 1000f, this.plane.getExtentZ() * 1000f);

        new Vector32(Vector32.UNIT_Y).transform(this.pose);
	}

	// Multiplies two column-major 4x4 matrices, returning a * b.
	private static float[] multiply(float[] a, float[] b)
	{
		float[] r = new float[16];
		for (int col = 0; col < 4; col++)
		{
			for (int row = 0; row < 4; row++)
			{
				float sum = 0f;
				for (int k = 0; k < 4; k++)
				{
					// a[k*4+row] is entry (row, k) of a and b[col*4+k] is entry (k, col) of b. For
					// example, r[12] sums row 0 of a against the translation column of b.
					sum += a[k * 4 + row] * b[col * 4 + k];
				}
				r[col * 4 + row] = sum;
			}
		}
		return r;
	}


	@Override
	public PlaneOrientation getOrientation()
	{
		Plane.Type type = plane.getType();
        // Both horizontal types map to HORIZONTAL and every other type maps to VERTICAL.
        return (type == Plane.Type.HORIZONTAL_DOWNWARD_FACING || type == Plane.Type.HORIZONTAL_UPWARD_FACING) ?
                PlaneOrientation.HORIZONTAL :
                PlaneOrientation.VERTICAL;
	}


    public static class PlaneMesh
    {

        public final int vertexCount;
        public final int triangleCount;
        public final float[] vertices;
        public final int[] indices;

        public PlaneMesh(String planeModelId, Plane plane, Callback callback)
        {
            {
                // The polygon holds x, z pairs in the plane's local frame.
                FloatBuffer pointCloud = plane.getPolygon();

                // Reset the buffer position before reading
                ((Buffer) pointCloud).rewind();

                // The array is sized to the buffer's capacity, so it holds the whole polygon and
                // not only the values after its current position.
                float points[] = new float[pointCloud.capacity()];
                pointCloud.get(points);

                DelaunayTriangulator triangulator = new DelaunayTriangulator();
                // Returns index triples, so the triangle count is the index count divided by
                // three.
                ShortArray triangles = triangulator.computeTriangles(points, false);
                triangleCount = triangles.size / 3;

                indices = new int[triangles.size];

                for (int i = 0, n = triangles.size; i < n; ++i)
                {
                    indices[i] = triangles.get(i);
                }

                // Each point takes two floats, so 8 floats give 4 vertices.
                vertexCount = points.length / 2;
                vertices = new float[vertexCount * 3];
                for (int i = 0, index = 0; i < vertexCount; ++i)
                {
                    // y is normal to plane
                    Vector32 point = new Vector32(points[index++], 0f, points[index++]);

                    vertices[i * 3 + 0] = point.x * 1000f;
                    vertices[i * 3 + 1] = 0f;
                    vertices[i * 3 + 2] = point.z * 1000f;
                }
            }
        }
    }
}
