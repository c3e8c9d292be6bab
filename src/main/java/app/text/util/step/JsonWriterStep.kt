/*
 * Writers nest by calling one another's write with the same open writer W.
 */
package app.text.util.step

/**
 * One step of writing an object to json: writes the members of [T] into the object [W] has open
 * (the project export's writers, one per kind of object, call one another this way).
 */
interface JsonWriterStep<W, T> {
    fun write(writer: W, value: T)
}
