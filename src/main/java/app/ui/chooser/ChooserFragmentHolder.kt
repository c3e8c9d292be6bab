package app.ui.chooser

import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import com.talrerel.quadenix.android.models.tabs.TabItemContent

/**
 * What [ChooserFragmentReplacer] needs to put a tab's navigation in the chooser's content area:
 * the chooser, the tab asked for, and how the change slides in.
 */
interface ChooserFragmentHolder {
    /** The chooser whose navigations are shown. */
    val chooser: Chooser_Container

    /** The tab whose navigation goes in the content area. */
    val request: TabItemContent

    /** Whether the change slides in (another navigation was shown before). */
    val animate: Boolean

    /** Whether the new navigation comes from the left (its tab stands before the one shown). */
    val fromLeft: Boolean
}
