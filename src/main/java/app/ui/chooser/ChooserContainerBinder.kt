/*
 * Binds the tool row of a chooser container holder. It works out from the search state flags and
 * the resolved section entry which of three control groups apply: plus/minus, opacity and
 * apply-everywhere. It wires the listeners for those groups and fades the tools layout in or out
 * when its overall visibility changes. Last, it pushes a title and a favorite state back to the
 * chooser controller.
 */
package app.ui.chooser

import androidx.fragment.app.Fragment
import app.navigation.chooser.ChooserContent
import com.talrerel.quadenix.android.interfaces.controllers.ChooserController as ShadeChooser
import app.support.AnimationType
import app.support.ViewAnimator
import com.talrerel.quadenix.android.activities.fragments.visualization.choosers.Chooser_Container
import app.analytics2.AppController
import kotlin.jvm.internal.Ref

class ChooserContainerBinder(
    val container: Chooser_Container,
    val fragment: Fragment,
    val navigation: ShadeChooser,
    val configurator: ChooserContent
) : (Chooser_Container.ContainerViewHolder) -> Unit {

    override fun invoke(holder: Chooser_Container.ContainerViewHolder) {
        // Binding goes ahead only when the current tab's cached entry is this binder's fragment; a
        // missing tab, a missing cache entry or a different fragment leaves the holder untouched.
        val navigation = container.currentTab
            ?.let(container.navigationCache::get)
            ?.takeIf { it == fragment } ?: return
        val searchState = this.navigation.shadeChooser
        val selectedShade = this.navigation.selectedShade
        // Shared by reference with the minus/plus click listeners
        val showOpaqueToggle = Ref.BooleanRef()
        val renderer = configurator.resolveSection(searchState)
        var isLayoutEnabled: Boolean
        val showIncrementalControls: Boolean
        val guidance: String?
        var showSecondaryOption: Boolean? = null
        if (selectedShade != null && renderer != null) {
            isLayoutEnabled = searchState.flags.changed
            showIncrementalControls = searchState.flags.initialized
            val entry = renderer.entry
            if (entry != null) {
                guidance = entry.guidance
                // A locked entry turns the plus/minus controls on even when nothing changed, e.g.
                // changed=false and isLocked=true gives isLayoutEnabled=true.
                isLayoutEnabled = isLayoutEnabled or entry.isLocked
                showOpaqueToggle.element = entry.enabled
            } else {
                guidance = null
            }
            // This throws if the search state has no configuration; key and rangeStart identify
            // the instance whose opacity the toggle reads and writes.
            val key = searchState.configuration!!.instanceId()
            val rangeStart = selectedShade.rangeStart
            if (isLayoutEnabled) {
                holder.minusIcon.setOnClickListener(ContentSelectClickListener(showOpaqueToggle, renderer, this, holder))
                holder.plusIcon.setOnClickListener(ContentDeselectClickListener(showOpaqueToggle, renderer, this, holder))
            }
            if (showIncrementalControls) {
                // The listener is removed first so that setting isChecked from the store does not
                // fire InstanceOpaqueListener and write the same value back.
                holder.opacityToggle.setOnCheckedChangeListener(null)
                holder.opacityToggle.isChecked =
                    AppController.interfaceStore.visualization().isInstanceOpaque(key, rangeStart)
                holder.opacityToggle.setOnCheckedChangeListener(
                    InstanceOpaqueListener(key, rangeStart)
                )
            }
            if (showOpaqueToggle.element) {
                holder.applyEverywhereToggle.setOnCheckedChangeListener(
                    ChooserCheckedListener(this, holder)
                )
                showSecondaryOption = holder.applyEverywhereToggle.isChecked
            }
        } else {
            guidance = null
            showIncrementalControls = false
            isLayoutEnabled = false
        }

        val isToolsLayoutVisible = isLayoutEnabled ||
            showIncrementalControls ||
            showOpaqueToggle.element
        val containerUpdate = ChooserVisibilityUpdater(
            holder,
            isLayoutEnabled,
            showIncrementalControls,
            showOpaqueToggle.element
        )
        // isAnimatingHeight holds the last visibility applied, so the fade runs only when it
        // flips; on hiding, the child visibilities are left as they were during the fade-out.
        if (isToolsLayoutVisible != holder.isAnimatingHeight) {
            holder.isAnimatingHeight = isToolsLayoutVisible
            if (isToolsLayoutVisible) {
                containerUpdate.invoke()
            }
            val animMode = when {
                holder.isAnimatingHeight -> AnimationType.ALPHA_IN
                else -> AnimationType.ALPHA_OUT
            }
            ViewAnimator(holder.toolsLayout, animMode, null).apply {
                delay = 350L
            }.startWithOptionalDelay()
        } else if (isToolsLayoutVisible) {
            containerUpdate.invoke()
        }
        // The title is null whenever no section entry was resolved.
        this.navigation.setTitle(guidance)
        this.navigation.setFavorite(showSecondaryOption)
    }
}
