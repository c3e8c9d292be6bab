/*
 * Declares nothing but the nested enum, so implementing it, as CartUrlProvider does, adds only the
 * type; the enum is reached as ProjectTypes.ProjectKind.
 */
package app.project.model

/**
 * The app's price store, as the app controller hands it out; [ProjectKind] names the kinds of
 * project a quote can be sent as.
 */
interface ProjectTypes {

    /**
     * Kinds of project a quote is built from: an SPI project, or a configuration sent in full or
     * by reference.
     */
    enum class ProjectKind {
        SPI_PROJECT,
        CONFIGURATION_FULL,
        CONFIGURATION_REFERENCE
    }
}
