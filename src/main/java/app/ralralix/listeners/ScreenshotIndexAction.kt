package app.ralralix.listeners

import com.talrerel.quadenix.android.activities.fragments.SettingsFragment

class ScreenshotIndexAction(
    private val owner: SettingsFragment,
    private val index: Int,
) : Function0<Unit> {

    /**
     * Stores [index] as the adapter's selected index and notifies the adapter about it.
     */
    override fun invoke() {
        val adapter = owner.adapter!!
        // Set before notifying, so code reacting to the notification reads the new index.
        adapter.selectedIndex = index
        adapter.notifyItemChanged(index)
    }
}
