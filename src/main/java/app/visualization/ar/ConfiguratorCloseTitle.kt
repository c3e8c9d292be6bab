/*
 * View holder for a header row that holds a close button and a title text. It tracks whether each
 * child is shown and collapses or expands the whole row to match. setImageVisible and setTitle
 * update their own flag, fade their child in or out, then call updateExpanded. updateExpanded
 * animates the row height, or sets the row's visibility directly, whenever combined content
 * visibility differs from the expanded flag. Both child views are looked up lazily on first
 * access.
 */
package app.visualization.ar

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import app.analytics2.AppController
import app.configurator.presenter.ToolboxView
import app.showcase.BaseViewHolder
import app.support.AnimationMode
import app.support.AnimationType
import app.support.ViewAnimator
import app.support.ViewUtils
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import render.pbr.shaders.CursorUtils

class ConfiguratorCloseTitle(
    view: View,
    private val onClose: () -> Unit = ConfiguratorCloseTitle.ToolboxResetAction
) : BaseViewHolder(view) {

    /**
     * Whether the row itself is currently shown. It is compared with isContentVisible to decide
     * whether to expand or collapse.
     */
    private var expanded: Boolean = false
    /**
     * titleShown follows the close button's visibility, while subtitleShown follows the title
     * text's visibility.
     */
    private var titleShown: Boolean = false
    private var subtitleShown: Boolean = false
    /**
     * Last applied title, used by setTitle to skip the animated text swap when the text is
     * unchanged.
     */
    private var currentText: String? = null

    private val closeButtonLazy = CursorUtils.createLazy(fun(): TalrerelImageView {
        return findView(R.id.fragment_configurator_close_title_button) as TalrerelImageView
    })

    private val titleTextLazy = CursorUtils.createLazy(fun(): TalrerelTextView {
        return findView(R.id.fragment_configurator_close_title_text) as TalrerelTextView
    })

    override fun onCreate2(savedInstanceState: Bundle?) {
        // The size is the big or medium text dimension, chosen by a boolean resource and applied
        // in pixels.
        titleText.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelOffset(
                if (resources.getBoolean(R.bool.configurator_catalog_big_title)) {
                    R.dimen.text_big
                } else {
                    R.dimen.text_medium
                }
            ).toFloat()
        )
        currentText = titleText.text?.toString()
        // Clicking close runs onClose. By default that is ToolboxResetAction.
        closeButton.setOnClickListener { onClose() }
    }

    fun animationFor(animate: Boolean): AnimationMode {
        // Returns INSTANT when the row is collapsed but content has just become visible, since the
        // row's own expand reveals it. For example, with expanded false and titleShown now true,
        // true != false and !true is false, so the result is INSTANT. Every other case animates
        // when animate is true.
        return if (animate && (isContentVisible() == expanded || !isContentVisible())) {
            AnimationMode.ANIMATE
        } else {
            AnimationMode.INSTANT
        }
    }

    /** Whether either title image or text are visible */
    fun isContentVisible(): Boolean {
        return titleShown || subtitleShown
    }

    fun setImageVisible(visible: Boolean, animate: Boolean) {
        // Does nothing when the image is already in the requested state, so repeated calls start
        // no animation.
        if (titleShown != visible) {
            titleShown = visible
            val animator = ViewAnimator(
                closeButton,
                if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                null
            )
            animator.animMode = animationFor(animate)
            animator.startWithOptionalDelay()
            updateExpanded(animate)
        }
    }

    fun setTitle(title: String?, animate: Boolean) {
        val visible = title != null
        // A visibility change fades the text in or out. Otherwise, a changed non-null title gets
        // an animated text swap, and a null title while hidden does nothing.
        if (subtitleShown != visible) {
            // The text is set before the fade, so hiding clears the text immediately.
            titleText.text = title
            subtitleShown = visible
            val animator = ViewAnimator(
                titleText,
                if (visible) AnimationType.ALPHA_IN else AnimationType.ALPHA_OUT,
                null
            )
            animator.animMode = animationFor(animate)
            animator.startWithOptionalDelay()
            updateExpanded(animate)
        } else if (title != null && currentText != title) {
            ViewUtils.setTextAnimated(titleText, title)
        }

        // currentText is updated in every branch, including to null when the title is hidden.
        currentText = title
    }

    fun updateExpanded(animate: Boolean) {
        // Acts only when content visibility and the expanded flag disagree, so the row changes
        // once per transition.
        if (isContentVisible() != expanded) {
            val visible = isContentVisible()
            if (animate) {
                ViewAnimator(
                    itemView,
                    if (visible) AnimationType.EXPAND_HEIGHT else AnimationType.COLLAPSE_HEIGHT,
                    null
                ).startWithOptionalDelay()
            } else {
                // Without animation, the row is shown or removed from layout at once.
                itemView.visibility = if (visible) View.VISIBLE else View.GONE
            }
            expanded = visible
        }
    }

    val closeButton: TalrerelImageView
        get() = closeButtonLazy.value

    val titleText: TalrerelTextView
        get() = titleTextLazy.value

    /**
     * Default close action: it hides the toolbox by setting its mode to NO_TOOLBOX.
     */
    object ToolboxResetAction : () -> Unit {
        override fun invoke() {
            AppController.interfaceStore.toolbox().setMode(ToolboxView.ToolboxMode.NO_TOOLBOX)
        }
    }
}
