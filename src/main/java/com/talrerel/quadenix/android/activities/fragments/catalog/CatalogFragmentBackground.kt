/*
 * Shows a full-screen catalog background image inside a fragment and swaps it through the fragment
 * manager. The companion's updateBackground looks the fragment up by its tag, then adds, replaces
 * or removes it in one synchronous transaction, with optional slide animations. Each new instance
 * carries its image path or drawable id, plus a background color resource, in its arguments. When
 * the view is created, those arguments set the container color and decide which Glide request
 * loads into the image view.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.catalog.handlers.BackgroundImageListener
import app.catalog.handlers.BackgroundImageLoadListener
import app.support.SlideDirection
import app.support.ViewUtils
import app.showcase.BaseViewHolder
import app.text.util.PhotoStyle
import com.bumptech.glide.Glide
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView

class CatalogFragmentBackground : BaseFragment<CatalogFragmentBackground.ViewHolder>() {
    /**
     * Holder over the inflated layout: the root must be a ViewGroup and its first child the
     * TalrerelImageView, and both casts run lazily on first access.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val container by lazy { view as ViewGroup }
        val imageView by lazy { container.getChildAt(0) as TalrerelImageView }
    }

    /**
     * Drawable id from the arguments; it is -1 when there are no arguments or the key is absent,
     * as with path instances.
     */
    val imageId: Int
        get() = arguments?.getInt(IMAGE_ID_KEY, -1) ?: -1

    /**
     * Read by updateBackground to skip a replace when the requested path is already shown; it is
     * null for drawable-id instances.
     */
    private val imagePath: String?
        get() = arguments?.getString(IMAGE_PATH_KEY, null)

    override fun createContentHolder(view: View) = ViewHolder(view)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The container is force-unwrapped, so the fragment has to be added into a parent view.
        ViewUtils.prepareContainer(container!!)
        return inflateView(inflater, container, savedInstanceState, R.layout.fragment_catalog_background)
            .also {
                runOnView { it.run runOnView@{
                    arguments?.run {
                        // The stored color is a resource id, and R.color.background is used when
                        // the key is absent.
                        this@runOnView.container.setBackgroundResource(getInt(BACKGROUND_COLOR_KEY, R.color.background))
                        // A path wins over a drawable id when both keys are present; with neither,
                        // only the color is set. Both requests first show a thumbnail at 10% of
                        // the target size, and each kind of source gets its own listener over the
                        // holder.
                        when {
                            containsKey(IMAGE_PATH_KEY) -> imageView.set(
                                Glide.with(this@CatalogFragmentBackground)
                                    .load(getString(IMAGE_PATH_KEY))
                                    .apply(glideOptions)
                                    .thumbnail(0.1f)
                                    .listener(BackgroundImageListener(this@runOnView))
                            )
                            containsKey(IMAGE_ID_KEY) -> imageView.set(
                                Glide.with(this@CatalogFragmentBackground)
                                    .load(getInt(IMAGE_ID_KEY))
                                    .apply(glideOptions)
                                    .thumbnail(0.1f)
                                    .listener(BackgroundImageLoadListener(this@runOnView))
                            )
                        }
                    }
                } }
            }
    }

    companion object {
        private const val IMAGE_ID_KEY = "IMAGE_ID_KEY"
        private const val IMAGE_PATH_KEY = "IMAGE_PATH_KEY"
        private const val BACKGROUND_COLOR_KEY = "BACKGROUND_COLOR_KEY"
        private const val TAG = "CatalogFragmentBackgroundTag"

        /**
         * Updates the background data.
         *
         * @param path The [String] of the path to use as background.
         */
        @JvmStatic
        fun updateBackground(
            fragmentManager: FragmentManager, path: String?,
            slideDirection: SlideDirection?
        ) {
            // The cast is to a nullable type, so a missing fragment gives null and the branches
            // below choose between add, replace, remove or nothing.
            val currentFragment =
                fragmentManager.findFragmentByTag(TAG) as CatalogFragmentBackground?
            when {
                // A null path with no fragment shown matches no branch and does nothing; a path
                // equal to the one already shown also does nothing.
                path != null -> {
                    if (currentFragment == null) {
                        fragmentManager.beginTransaction()
                            .run {
                                applyAnimations(slideDirection, this)
                                    .add(
                                        R.id.fragment_catalog_background_container,
                                        path.newPathInstance(R.color.background),
                                        TAG
                                    )
                                    .commitNow()
                            }
                    }
                    else if (path != currentFragment.imagePath) {
                        // Colors alternate between consecutive backgrounds. A current fragment on
                        // R.color.background gives the new one R.color.background_darker, and the
                        // next change goes back to R.color.background, so the incoming and
                        // outgoing backgrounds differ while they slide.
                        val bgColor = currentFragment.arguments
                            ?.getInt(BACKGROUND_COLOR_KEY, R.color.background)
                            ?: R.color.background
                        // The new background takes the other color than the current one
                        (if (bgColor == R.color.background) path.newPathInstance(R.color.background_darker)
                        else path.newPathInstance(R.color.background)
                                ).let {
                                // commitNow applies the change before returning, so a following
                                // updateBackground call already finds the new fragment by TAG.
                                fragmentManager.beginTransaction()
                                    .run {
                                        applyAnimations(slideDirection, this)
                                            .replace(
                                                R.id.fragment_catalog_background_container,
                                                it,
                                                TAG
                                            )
                                            .commitNow()
                                    }
                            }
                    }
                }
                // A null path clears the background by removing the tagged fragment, using the
                // same animations.
                currentFragment != null -> fragmentManager.beginTransaction()
                    .run {
                        applyAnimations(slideDirection, this)
                            .remove(currentFragment)
                            .commitNow()
                    }
            }
        }

        /**
         * Builds an instance from the receiver path; its arguments carry no image id, so
         * onCreateView takes the path branch.
         */
        private fun String.newPathInstance(backgroundColor: Int) = CatalogFragmentBackground()
            .apply {
                arguments = Bundle().apply {
                    putString(IMAGE_PATH_KEY, this@newPathInstance)
                    putInt(BACKGROUND_COLOR_KEY, backgroundColor)
                }
            }

        /**
         * Builder for a drawable background; unlike path instances, it is not added to any
         * fragment manager here.
         */
        fun newImageInstance(@DrawableRes imageResId: Int, backgroundColor: Int) =
            CatalogFragmentBackground().apply {
                arguments = Bundle().apply {
                    putInt(IMAGE_ID_KEY, imageResId)
                    putInt(BACKGROUND_COLOR_KEY, backgroundColor)
                }
            }

        /**
         * Returns the same transaction, with animations set only when a direction is given. The
         * same pair serves both enter/exit and the pop transitions, so going back slides the same
         * way.
         */
        fun applyAnimations(
            direction: SlideDirection?,
            fragmentTransaction: FragmentTransaction
        ) = if (direction == null) fragmentTransaction
        else when (direction) {
            SlideDirection.LEFT_SIDE ->
                fragmentTransaction
                    .setCustomAnimations(
                        R.anim.slide_in_left_fast,
                        R.anim.slide_out_left_fast,
                        R.anim.slide_in_left_fast,
                        R.anim.slide_out_left_fast
                    )
            SlideDirection.RIGHT_SIDE ->
                fragmentTransaction
                    .setCustomAnimations(
                        R.anim.slide_in_right_fast,
                        R.anim.slide_out_right_fast,
                        R.anim.slide_in_right_fast,
                        R.anim.slide_out_right_fast
                    )
        }

        /**
         * Shared request options for both loads; sizeMultiplier(0.75f) makes Glide load at three
         * quarters of the target view size.
         */
        private val glideOptions = zzds.e0(PhotoStyle.CENTER_CROP).sizeMultiplier(0.75f)
    }
}
