package app.ralralix.listeners

class ScreenshotIndexAction(
    private val owner: ScreenshotIndexCapture,
    private val index: Int,
) : Function0<Unit> {

    /**
     * Stores [index] as the adapter's selected index and notifies the adapter about it.
     */
    override fun invoke() {
        val adapter = owner.outer.adapter!!
        // Set before notifying, so code reacting to the notification reads the new index.
        adapter.selectedIndex = index
        adapter.notifySelectionChanged(index)
    }
}
