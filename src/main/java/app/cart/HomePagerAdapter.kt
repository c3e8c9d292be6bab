/*
 * Supplies the fragments for the home screen's slide pager, one per HomeSlide. setSlides merges a
 * new slide list into the current one, sorts it and notifies the pager. getItem then creates a
 * homepage or trend fragment per slide and caches it by item id. getItemPosition lets the pager
 * find moved fragments and drop those whose slide is gone, removing them from the cache.
 */
package app.cart

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.talrerel.quadenix.android.activities.fragments.home.SlideHomepageFragment
import com.talrerel.quadenix.android.activities.fragments.home.SlideTrendFragment
import com.talrerel.quadenix.core.model.enums.home_slides.HomeSlideType
import com.talrerel.quadenix.core.model.objects.server.HomePage
import com.talrerel.quadenix.core.model.objects.server.HomeSlide
import render.pbr.shaders.CursorUtils

/**
 * With this behaviour, only the fragment on screen is moved to the resumed state; neighbouring
 * pages stay started.
 */
class HomePagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
{
	/**
	 * Page width as a fraction of the pager. Any value other than 1.0 is applied only to slides
	 * that are not HomePage.
	 */
	var pageWidth = 1.0f

	val slides: MutableList<HomeSlide> = arrayListOf()
	/**
	 * A LinkedHashMap keeps cached fragments in insertion order. The lint warning suggesting a
	 * sparse array for Long keys is suppressed.
	 */
	@SuppressLint("UseSparseArrays")
	val fragmentsByItemId: MutableMap<Long, Fragment> = LinkedHashMap()

	/**
	 * Merges instead of replacing. Slides that are already present, by equals, keep their existing
	 * instance. New slides are appended, and slides missing from the new list are removed.
	 * Duplicates in the argument are added only once.
	 */
	fun setSlides(slides: List<HomeSlide>)
	{
		// Remove old slides.
		for (i in this.slides.indices.reversed())
			// Iterating indices from the end means removeAt never shifts an element that has not
			// yet been checked.
			if (slides.indexOf(this.slides[i]) < 0)
				this.slides.removeAt(i)

		// Add new slides.
		for (slide in slides)
			if (this.slides.indexOf(slide) < 0)
				this.slides.add(slide)

		// The merged list is then reordered by CursorUtils.sortSlides. Positions used by getItem
		// and getItemPosition refer to this sorted order.
		CursorUtils.sortSlides(this.slides)

		// This makes the pager call getItemPosition for each fragment it holds, which is where
		// stale fragments are detected.
		notifyDataSetChanged()
	}

	override fun getCount(): Int
	{
		return slides.size
	}

	override fun getItem(position: Int): Fragment
	{
		// Get cached fragment.
		val itemId = getItemId(position)
		// Fragments are cached by item id rather than position, so a slide keeps its fragment when
		// sorting moves it.
		var fragment = fragmentsByItemId[itemId]
		if (fragment != null)
			return fragment

		// Create slide fragment.
		val slide = slides[position]
		// The slide's id goes into the fragment arguments under a key chosen by its type. Any type
		// other than HOMEPAGE or TREND throws.
		fragment = when ((slide.type)) {
			HomeSlideType.HOMEPAGE -> {
				val key = slide.id()
				val homepage = SlideHomepageFragment()
				val bundle = Bundle()
				bundle.putLong("HOMEPAGE_KEY", key)
				homepage.arguments = bundle
				homepage
			}
			HomeSlideType.TREND -> {
				val key = slide.id()
				val trend = SlideTrendFragment()
				val bundle = Bundle()
				bundle.putLong("TREND_ID_KEY", key)
				trend.arguments = bundle
				trend
			}
			else -> throw IllegalArgumentException("Unknow home slide type !")
		}

		fragmentsByItemId[itemId] = fragment
		return fragment
	}

	override fun getItemId(position: Int): Long
	{
		// Example: an id of 5 with a type hash of 100 gives 31 × 105 = 3255. The id depends only
		// on the slide, not its position, so a reordered slide keeps its id and its cached
		// fragment.
		return (31 * (slides[position].id() + slides[position].type.hashCode())).toLong()
	}

	/**
	 * getItem runs for every position, so this also creates and caches fragments for slides that
	 * had none yet. A fragment no current position produces loses its cache entry, and
	 * POSITION_NONE tells the pager to remove it.
	 */
	override fun getItemPosition(`object`: Any): Int
	{
		val fragment = `object` as Fragment
		val count = count

		for (i in 0 until count)
			if (getItem(i) == fragment)
				return i

		for ((key, value) in fragmentsByItemId)
			if (value == fragment)
			{
				fragmentsByItemId.remove(key)
				break
			}

		return POSITION_NONE
	}

	/**
	 * With pageWidth 0.8, HomePage slides get 1.0 and all others get 0.8. With pageWidth 1.0,
	 * every slide gets 1.0.
	 */
	override fun getPageWidth(position: Int): Float
	{
		return if (pageWidth == 1.0f) pageWidth else if (slides[position] is HomePage) 1.0F else pageWidth
	}
}
