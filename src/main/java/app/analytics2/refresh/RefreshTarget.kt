package app.analytics2.refresh

/** What the app implementation is asked to refresh after a change (`Configurator.invalidate`). */
enum class RefreshTarget {
    /** The projects list, after a project was created, saved or changed. */
    PROJECTS,

    // For ConfiguratorModel.kt.
    /** The part chooser's selection, after a part failed to load. */
    PART_CHOOSER_SELECTION,
}
