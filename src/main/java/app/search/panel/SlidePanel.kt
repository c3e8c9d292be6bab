/*
 * What the home controller calls on each slide panel it registers through showPanel: showing the
 * slides or the empty state, returning to the first slide, and clearing the selection. Photo point
 * selection arrives through the PhotoPointCallback it extends, and HomeSlidesView.removePanel
 * forgets that listener together with the panel.
 */
package app.search.panel

import app.showcase.PhotoPointCallback
import com.talrerel.quadenix.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.quadenix.core.model.objects.server.PhotoPointOfInformation

/**
 * A part of the home screen that shows the slides (the slide pager, the slides' grid): the home
 * controller ([HomeSlidesView]) registers it and tells it when the slides, the selected slide or
 * the selected photo point change.
 */
interface SlidePanel : PhotoPointCallback {
    /** Shows the slides as they are now, or the empty state when there are none. */
    fun showEmptyState()

    /** Leaves the empty state: the slides stop moving by themselves. */
    fun hideEmptyState()

    /** Shows the controller's selected slide; [type] says whether the panel takes the focus. */
    fun showSlides(type: HomeSlideGridFragment.UpdateType)

    /**
     * Declared again without a body, so every panel must implement it; null means no point is
     * selected.
     */
    override fun onPhotoPointSelected(photoPoint: PhotoPointOfInformation?)

    /** Brings the panel back to its first slide. */
    fun refresh()

    /**
     * The controller cleared its selection (HomeController.clearSelection); the photo point was
     * already cleared through [onPhotoPointSelected], so a panel has nothing more to do by default.
     */
    fun onSelectionCleared() {}
}
