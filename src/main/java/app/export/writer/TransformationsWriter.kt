/*
 * Writes a transformation as two value lists, each converted by CursorUtils.toFloatList:
 * "position" with x, y, z and "rotation" with x, y, z, w. Callers open the enclosing object, as
 * AccessoryWriter and ConfigurationWriter do, so both keys land inside it.
 */
package app.export.writer

import app.text.util.json.JsonWriter2
import app.text.util.step.JsonWriterStep
import com.talrerel.quadenix.core.utils.transform.Transformations
import render.pbr.shaders.CursorUtils

class TransformationsWriter : JsonWriterStep<JsonWriter2, Transformations> {
    override fun write(writer: JsonWriter2, transformations: Transformations) {
        writer.putValues(
            "position",
            CursorUtils.toFloatList(
                arrayOf(transformations.position.x, transformations.position.y, transformations.position.z)
            )
        )
        // Rotation keeps four components in x, y, z, w order; anything reading it back must use
        // the same order.
        writer.putValues(
            "rotation",
            CursorUtils.toFloatList(
                arrayOf(
                    transformations.rotation.x, transformations.rotation.y,
                    transformations.rotation.z, transformations.rotation.w
                )
            )
        )
    }
}
