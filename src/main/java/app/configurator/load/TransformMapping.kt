/*
 * Converts transform types into libGDX math types: a GravityOrientation's x, y, z become a
 * Vector3, a Rotation's x, y, z, w become a Quaternion in the same order, and Transformations
 * combine both into a Model3D.Transform.
 */
package app.configurator.load

import com.talrerel.quadenix.core.utils.transform.Translation as GravityOrientation
import com.talrerel.quadenix.core.utils.transform.Rotation
import com.talrerel.quadenix.core.utils.transform.Transformations
import com.badlogic.gdx.math.Quaternion
import com.badlogic.gdx.math.Vector3
import com.talrerel.quadenix.visualization.gdxengine.interfaces.Model3D

fun Rotation.toQuaternion(): Quaternion {
	return Quaternion(this.x, this.y, this.z, this.w)
}

fun Transformations.toTransform(): Model3D.Transform {
	val p: Vector3 = this.position.toVector3()
	val r: Quaternion = this.rotation.toQuaternion()
	return Model3D.Transform(p, r)
}

fun GravityOrientation.toVector3(): Vector3 {
	return Vector3(this.x, this.y, this.z)
}
