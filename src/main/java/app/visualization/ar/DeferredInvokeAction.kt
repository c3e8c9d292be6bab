/*
 * Each call hands the parent's outer object a PostDelayedFragmentAction wrapping this action.
 */
package app.visualization.ar

class DeferredInvokeAction(private val parent: PartChooserFragment) : Function0<Unit> {
    override fun invoke() {
        parent.outer.runOnView(PostDelayedFragmentAction(this))
    }
}
