package app.showcase

import android.os.Bundle
import android.view.View

/**
 * Holds a screen content created from its view.
 */
class LazyContent<CONTENT : BaseViewHolder> {

    private var content: CONTENT? = null
    var initialized = false

    /**
     * Throws until create has run.
     */
    fun requireContent(): CONTENT = content!!

    /**
     * The holder exists before onCreate2 runs, and initialized turns true only after it returns.
     */
    fun create(
        view: View,
        bundle: Bundle?,
        creator: (View) -> CONTENT
    ) {
        content = creator(view)
        requireContent().onCreate2(bundle)
        initialized = true
    }

    /** Destroys the content (its onDestroy2) and forgets it, as when its view is destroyed. */
    fun cleanup() {
        content?.onDestroy2()
        content = null
        initialized = false
    }

    /**
     * [create] for the fragments that hand over their holder factory as a plain function of the
     * view ([app.ralralix.listeners.FragmentViewAction]); it must build a [CONTENT].
     */
    @Suppress("UNCHECKED_CAST")
    fun bind(view: View, bundle: Bundle?, creator: (View) -> Any?) {
        create(view, bundle) { creator(it) as CONTENT }
    }
}
