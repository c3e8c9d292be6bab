/*
 * Pages through a list of photos. Each page is inflated per photo, with optional card elevation, a
 * selection mark and a Glide-loaded image. addPhotos, clearPhotos, setPhotoStyle and setQuality
 * call notifyDataSetChanged, and since getItemPosition returns POSITION_NONE, existing pages are
 * marked for rebuilding after each change. Each page view is tagged with its position, which
 * isViewFromObject compares, and a click on a page sends its photo URL and position to every
 * PhotoClickListener.
 */
package app.cart

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.server.Photo
import app.support.AppResources
import app.text.util.PhotoStyle
import app.showcase.listener.PhotoClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions

class PhotoPagerAdapter constructor(private val elevation: Float = 0.0f): PagerAdapter() {
    /**
     * This list is changed only through addPhotos and clearPhotos. Duplicates are kept, and the
     * page count equals its size.
     */
    private val photos = arrayListOf<Photo>()
    /**
     * A HashSet ignores a listener added twice and calls the listeners in no fixed order.
     */
    val listeners = hashSetOf<PhotoClickListener>()
    private var photoStyle = PhotoStyle.FIT_CENTER
    private var quality = Bitmap.Config.RGB_565
    private var selectionEnabled: Boolean = true
    /**
     * pageWidth is only ever 1f, so the edge and middle branches of getPageWidth both give
     * full-width pages.
     */
    private var pageWidth = 1f

    fun addPhotos(photos: Collection<Photo>) {
        this.photos.addAll(photos)
        notifyDataSetChanged()
    }

    fun clearPhotos() {
        this.photos.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = photos.size

    /**
     * The comparison relies on both views carrying the Int position tag set in instantiateItem. A
     * view without such a tag throws ClassCastException.
     */
    override fun isViewFromObject(view: View, any: Any) = ((any as View).tag as Int) == (view.tag as Int)

    /**
     * Update photos display style
     */
    /** Whether the photos show their selection mark (a popup's photos show none). */
    fun setSelectionEnabled(enabled: Boolean) {
        // No data-change notification is sent here, so the new setting reaches only pages
        // instantiated after the call.
        selectionEnabled = enabled
    }

    fun setPhotoStyle(photoStyleEnum: PhotoStyle) {
        this@PhotoPagerAdapter.photoStyle = photoStyleEnum
        notifyDataSetChanged()
    }

    /**
     * Update photos quality
     * @param quality Config.RGB_565 decodes photos as RGB_565, any other config as ARGB_8888
     */
    fun setQuality(quality: Bitmap.Config) {
        this.quality = quality
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any)
        = container.removeView(any as View)

    /**
     * Returns POSITION_NONE, so pages are marked for rebuilding when the data changes.
     */
    override fun getItemPosition(any: Any) = PagerAdapter.POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val photo = photos[position]
        // An elevation above 0.5 selects the CardView layout and applies the exact value. At 0.5
        // or below, including the default 0, the plain layout is used.
        val photoView = if (elevation > 0.5f) {
            (LayoutInflater.from(container.context).inflate(R.layout.item_simple_photo_elevation, container, false) as CardView).apply {
                cardElevation = this@PhotoPagerAdapter.elevation
            }
        } else {
            LayoutInflater.from(container.context).inflate(R.layout.item_simple_photo_noelevation, container, false)
        }
        // isViewFromObject matches pages by this tag.
        photoView.tag = position

        // The photo and position are captured when the page is built. Pages are rebuilt after each
        // data change, so they stay in step with the list.
        photoView.setOnClickListener {
            val url = photo.url()
            listeners.forEach { it.onPhotoClick(url, position) }
        }
        val selectionFeedback = photoView.findViewById<View>(R.id.item_selection)
        if (selectionEnabled) selectionFeedback.visibility = View.VISIBLE else selectionFeedback.visibility = View.GONE

        // Horizontal padding is cleared while the layout's top and bottom padding are kept.
        photoView.setPadding(0, photoView.getPaddingTop(), 0, photoView.getPaddingBottom())
        val photoImage = photoView.findViewById<TalrerelImageView>(R.id.item_simple_photo_photo)
        // The decode format comes from quality: RGB_565 maps to PREFER_RGB_565, and any other
        // Bitmap.Config maps to PREFER_ARGB_8888.
        photoImage.set(Glide.with(container.context).load(photo.asDocument()).apply(glideOptions[photoStyle]!!.format(when (quality) {
            Bitmap.Config.RGB_565 -> DecodeFormat.PREFER_RGB_565
            else -> DecodeFormat.PREFER_ARGB_8888
        })))
        container.addView(photoView)
        return photoView
    }

    override fun getPageWidth(position: Int): Float {
        // A single photo always gets full width. Otherwise edges and middle pages both return
        // pageWidth, because adding 0f changes nothing.
        return if (count == 1) {
            1-0f
        } else if (position == 0 || position == count - 1) {
            pageWidth+0f
        } else {
            pageWidth
        }
    }

    companion object {
        /**
         * One options entry is built per PhotoStyle, so the `!!` in instantiateItem always finds
         * one. Font scale is read once, here.
         */
        private val glideOptions = hashMapOf<PhotoStyle, RequestOptions>().apply {
            PhotoStyle.values().forEach { style ->
                this@apply[style] = zzds.e0(style).placeholder(R.drawable.placeholder_no_photo).sizeMultiplier(AppResources.fontScale)
            }
        }
    }
}
