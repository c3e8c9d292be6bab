/*
 * Builds a ScreenshotOverlay for a project as a Flowable source. The app's overlay mode chooses
 * how PartChooserFragment fills the overlay, or whether it is labelled from localized text. The
 * overlay is then emitted once and the stream completes, and any exception raised while building
 * it reaches the emitter as an error.
 */
package app.configurator.load

import app.configurator.core.AppComponents.getAppImplementation
import com.talrerel.quadenix.core.model.application.Model
import com.talrerel.quadenix.core.model.enums.application.Strings
import com.talrerel.quadenix.core.model.objects.runtime.Project
import com.talrerel.quadenix.screenshot.ScreenshotOverlay
import io.reactivex.rxjava3.core.FlowableEmitter
import io.reactivex.rxjava3.core.FlowableOnSubscribe

internal class OverlayLoader(private val project: Project) :
    FlowableOnSubscribe<ScreenshotOverlay> {
    override fun subscribe(
        emitter: FlowableEmitter<ScreenshotOverlay>
    ) {
        try {
            val overlay = ScreenshotOverlay()
            // Branches follow the declaration order of the overlay mode constants.
            when (getAppImplementation().screenshotOverlayMode().ordinal) {
                // Ordinal 0, and any ordinal above 5, matches no branch, so the overlay is emitted
                // as freshly constructed.
                1 -> PartChooserFragment.describePrices(
                    PartChooserFragment.instance,
                    overlay,
                    project
                )
                // Ordinals 2 and 3 differ only in the flag passed to describeFurniture.
                2 -> PartChooserFragment.describeFurniture(
                    PartChooserFragment.instance,
                    overlay,
                    project,
                    false
                )
                3 -> PartChooserFragment.describeFurniture(
                    PartChooserFragment.instance,
                    overlay,
                    project,
                    true
                )
                4 -> PartChooserFragment.describeConfigurator(
                    PartChooserFragment.instance,
                    overlay,
                    project
                )
                5 -> {
                    overlay.isInitialized = false
                    val label: String = Model.instance().text(Strings.SCREENSHOT_OVERLAY)
                    // An empty localized text leaves the overlay hidden, though the label is still
                    // set.
                    overlay.isVisible = label.isNotEmpty()
                    overlay.label = label
                }
            }
            // If the subscriber has cancelled, neither onNext nor onComplete is sent.
            if (!emitter.isCancelled) {
                emitter.onNext(overlay)
                emitter.onComplete()
            }
        } catch (throwable: Exception) {
            // Only Exception subclasses are caught here, so other Throwables escape subscribe.
            emitter.onError(throwable)
        }
    }
}
