package app.search.panel

/**
 * The 3D visualization screen, as its activity sees it.
 */
interface FragmentView : ScreenHost {
    /** Leaves the visualization (asked when its activity exits). */
    fun exit()
}
