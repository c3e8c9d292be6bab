/*
 * A fun interface, so a lambda returning a ProjectDataSource, such as one making EditorResults,
 * can serve as the factory.
 */
package app.services

/**
 * Makes the [ProjectDataSource] through which the configurator's editors (drawing, mask, lines,
 * room photo) hand back their results; [ServiceLocator] makes it once and keeps it.
 */
fun interface ProjectServicesFactory {
    fun createDataSource(): ProjectDataSource
}
