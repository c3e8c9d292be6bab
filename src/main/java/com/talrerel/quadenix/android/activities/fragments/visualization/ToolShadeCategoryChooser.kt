/*
 * Shows a panel where the user picks one of two shade categories passed in the fragment arguments.
 * onCreate reads a ConfigurationViewCategoryChooser from the arguments. onCreateView then fills
 * the lazily found views of ShadeCategoryChooserHolder by calling the file-level bindCategoryCard
 * once per card, and the card that is not the selected category is dimmed. A tap on a card goes to
 * a CategoryClickListener that carries the card index and the chooser. The fragment stays
 * registered with AppController.interfaceStore from onAttach until onDetach.
 */
package com.talrerel.quadenix.android.activities.fragments.visualization

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.analytics2.AppController
import app.showcase.BaseViewHolder
import app.ralralix.listeners.FragmentViewAction
import app.visualization.ar.NoToolboxClickListener
import app.main.module.utils.kotlin.extensions.delegates.lazy.views.fastLazy
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.quadenix.core.model.objects.server.ShadeCategory
import java.util.Locale
import unnamed.CategoryClickListener

class ToolShadeCategoryChooser : BaseFragment<ToolShadeCategoryChooser.ShadeCategoryChooserHolder>() {
    /**
     * Null until onCreate runs. While it is null, onCreateView skips all card binding and wires
     * only the close button.
     */
    private var categoryChooser: ConfigurationViewCategoryChooser? = null

    override fun createContentHolder(view: View): ShadeCategoryChooserHolder = ShadeCategoryChooserHolder(view)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The fragment is registered after super.onAttach and unregistered in onDetach before
        // super.onDetach, so the store holds it only while it is attached.
        AppController.interfaceStore.register(this)
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        // requireArguments throws when the fragment has no arguments, and the non-null cast fails
        // when this key is missing. Whoever creates the fragment must store the chooser under this
        // exact key.
        categoryChooser = requireArguments()
            .getSerializable("tool_shade_category_chooser_item_key") as ConfigurationViewCategoryChooser
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            layoutInflater.inflate(R.layout.stressless_shade_category_chooser, viewGroup, false)
        viewState.bind(view, savedInstanceState, FragmentViewAction(this))
        withContentHolder<ShadeCategoryChooserHolder> {
            // The close button gets its listener even when no chooser is present.
            closeButton.setOnClickListener(NoToolboxClickListener)
            categoryChooser?.let {
                // The subtitle shows the selected category's name. The same category decides which
                // of the two cards below stays at full opacity.
                subtitle.setText(it.selectedCategory().name())
                bindCategoryCard(
                    this@ToolShadeCategoryChooser,
                    firstImage,
                    firstName,
                    firstCount,
                    it.firstCategory(),
                    it.selectedCategory()
                )
                // Each card passes its own fixed index, FIRST or SECOND, with the same chooser, so
                // the listener can tell which card was tapped.
                firstLayout.setOnClickListener(CategoryClickListener(FIRST, it))

                bindCategoryCard(
                    this@ToolShadeCategoryChooser,
                    secondImage,
                    secondName,
                    secondCount,
                    it.secondCategory(),
                    it.selectedCategory()
                )
                secondLayout.setOnClickListener(CategoryClickListener(SECOND, it))
            }
        }
        return view
    }

    override fun onDetach() {
        AppController.interfaceStore.unregister(this)
        super.onDetach()
    }

    class ShadeCategoryChooserHolder(view: View) : BaseViewHolder(view) {
        /**
         * Each view is looked up once, on first access, and then reused. The casts fail if the
         * layout holds a different view type under these ids.
         */
        val titleText by fastLazy { findView(R.id.fragment_configurator_close_title_text) as TextView }
        val closeButton by fastLazy { findView<View>(R.id.fragment_configurator_close_title_button) }
        val subtitle by fastLazy { findView(R.id.shade_category_chooser_subtitle) as TextView }
        val firstLayout by fastLazy { findView<View>(R.id.shade_category_chooser_first_layout) }
        val firstImage by fastLazy { findView(R.id.shade_category_chooser_first_image) as TalrerelImageView }
        val firstName by fastLazy { findView(R.id.shade_category_chooser_first_text) as TalrerelTextView }
        val firstCount by fastLazy { findView(R.id.shade_category_chooser_first_count) as TalrerelTextView }
        val secondLayout by fastLazy { findView<View>(R.id.shade_category_chooser_second_layout) }
        val secondImage by fastLazy { findView(R.id.shade_category_chooser_second_image) as TalrerelImageView }
        val secondName by fastLazy { findView(R.id.shade_category_chooser_second_text) as TalrerelTextView }
        val secondCount by fastLazy { findView(R.id.shade_category_chooser_second_count) as TalrerelTextView }

        override fun onCreate2(savedInstanceState: Bundle?) {
            titleText.setText(zzds.d0(this, R.string.choose_material))
            // getDimensionPixelOffset already returns whole pixels, so the size is set in
            // COMPLEX_UNIT_PX to avoid scaling it a second time.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(R.dimen.text_big)
                .toFloat())
            titleText.visibility = View.VISIBLE
            closeButton.visibility = View.VISIBLE
        }

        override fun onDestroy2() = Unit //No op
    }
}

/**
 * Card indices handed to CategoryClickListener: FIRST goes with the first card and SECOND with the
 * second.
 */
private const val FIRST = 0
private const val SECOND = 1

/**
 * Fills one card from category and dims it unless it equals configCategory, the chooser's selected
 * category. tab is the Glide lifecycle owner and is also used for string lookups.
 */
private fun bindCategoryCard(
    tab: ToolShadeCategoryChooser,
    card: TalrerelImageView,
    cardTitle: TalrerelTextView,
    cardCount: TalrerelTextView,
    category: ShadeCategory,
    configCategory: ShadeCategory
) {
    // With a photo, Glide loads it center-cropped into the card. Without one, the card shows a
    // fixed placeholder drawable.
    category.photo()?.let { photo ->
        Glide.with(tab)
            .load(photo.asDocument())
            .apply(RequestOptions().centerCrop())
            .into(card)
    } ?: run {
        card.setImageResource(R.drawable.placeholder_no_photo)
    }

    cardTitle.text = category.name()
    // Example: shadeCount 12 and subcategoriesCount 3 give two lines, "12" with the colors string,
    // then "3" with the categories string, formatted in the default locale.
    category.shadeCount()?.let {
        cardCount.text = String.format(
            Locale.getDefault(),
            "%d %s\n%d %s",
            it,
            tab.getString(R.string.colors),
            category.subcategoriesCount(),
            tab.getString(R.string.categories)
        )
        cardCount.visibility = View.VISIBLE
    } ?: run {
        // INVISIBLE rather than GONE keeps the count's space, so cards with and without a count
        // keep the same layout.
        cardCount.visibility = View.INVISIBLE
    }

    // The match uses equals. The selected card gets alpha 1 and the other gets 0.3, applied alike
    // to image, title and count.
    val alpha = when (category) {
        configCategory -> 1f
        else -> 0.3f
    }
    cardTitle.alpha = alpha
    cardCount.alpha = alpha
    card.alpha = alpha
}
