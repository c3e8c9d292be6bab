package app.search.panel

import app.controllers.HomeContract
import app.showcase.PhotoPointCallback
import app.showcase.PhotoPointListener
import com.talrerel.quadenix.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.quadenix.core.model.objects.server.Furniture
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation

/**
 * The home screen's controller, as its activity and fragments see it: the home state, the
 * registered slide panels, the selected slide and photo point, and the home's actions.
 */
interface HomeSlidesView : ScreenHost, PhotoPointListener {
    /** Shows the home in its empty state: no slide selected, no panel open. */
    fun showEmpty()

    /** The buttons' bindings, the slides and the selected slide. */
    fun getState(): HomeContract.HomeState

    /** Registers [panel] (null: only makes sure the buttons' bindings are built). */
    fun showPanel(panel: SlidePanel?)

    /** Forgets [panel] (and its photo point listener). */
    fun removePanel(panel: SlidePanel)

    /** Selects [slide] and tells every other panel than [panel] to show it. */
    fun showSlideDetails(panel: SlidePanel?, slide: HomeSlide?, type: HomeSlideGridFragment.UpdateType)

    /** Opens the stored home video or catalog, if any, once the slides are shown. */
    fun refreshSlides()

    /** Opens [furniture]'s datasheet. */
    fun openFurniture(furniture: Furniture)

    /** Opens [furniture] in 3D. */
    fun visualizeFurniture(furniture: Furniture)

    /** Opens the furniture search. */
    fun openSearch()

    /** Selects [photoPointOfInformation] (null: none) and tells the photo point listeners. */
    override fun onPointChanged(source: PhotoPointCallback?, photoPointOfInformation: PhotoPointOfInformation?)
}
