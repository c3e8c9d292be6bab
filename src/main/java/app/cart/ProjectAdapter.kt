/*
 * Shows saved projects as cards and turns taps into calls on every registered ProjectListener2. A
 * tap on a card asks for edition or for visualization, depending on a resource flag read once at
 * construction; the card's remove and visualize buttons always ask for removal and visualization.
 * Each project is wrapped in a ProjectItem, which binds name, date, customer and seller tags,
 * price, product count and photo into a ProjectViewHolder. Non-empty holders get side margins of
 * horizontalMargin. Empty holders skip both the margins and the view lookups, so their lateinit
 * fields stay unset.
 */
package app.cart

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.catalog.tasks.VersionCache
import app.configuration.bridge.DateFormats
import app.data.db.DataLayer
import app.home.listener.ProjectListener2
import app.support.AppResources
import app.text.util.PhotoStyle
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.ItemAdapter
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag.ProjectTagCategory
import com.talrerel.quadenix.core.model.objects.runtime.Project
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.lang.ref.WeakReference

/**
 * Adapt projects into fancy views.
 */
// Made with stable ids, which its list asks for (FlexibleAdapter takes them only when made).
class ProjectAdapter(fragment: Fragment, val horizontalMargin: Int) : ItemAdapter<ListItem<*, *>>(null, true) {
    /**
     * A HashSet, so a listener added twice is called once per event, and the order in which
     * listeners are called is not defined.
     */
    val listeners: MutableSet<ProjectListener2> = HashSet<ProjectListener2>()
    val showProductCount: Boolean
    val projectEditionEnabled: Boolean

    init {
        fragmentRef = WeakReference<Fragment>(fragment)
        // DataLayer.instance must already exist and return a VersionCache for VERSION, or
        // construction throws; both flags are read only here and never refreshed.
        showProductCount = (DataLayer.instance!!.get(DataLayer.DataType.VERSION) as VersionCache).isMultimeubleEnabled
        projectEditionEnabled = context().getResources().getBoolean(R.bool.enable_project_edition_screen)
    }

    override fun onItemClick(item: ListItem<*, *>, position: Int): Boolean {
        // Rows must be ProjectItems holding a Project, or these casts throw ClassCastException.
        val projectItem: ProjectItem = item as ProjectItem
        for (listener in listeners) {
            if (projectEditionEnabled) {
                listener.onProjectEditionRequested(projectItem.content() as Project, position)
            } else listener.onProjectVisualizationRequested(projectItem.content() as Project, position)
        }
        return false
    }

    // PROJECT ITEM
    inner class ProjectItem : BaseListItem<Project, FlexibleViewHolder> {
        constructor(isEmpty: Boolean, index: Int) : super(isEmpty, index, false)

        constructor(project: Project?) : super(project)

        @SuppressLint("CheckResult")
        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: FlexibleViewHolder,
            position: Int,
            payloads: List<*>?
        ) {
            val projectHolder: ProjectViewHolder = holder as ProjectViewHolder
            val context: Context = projectHolder.itemView.getContext()

            // Name
            projectHolder.name.setText((content() as Project).name())

            // Date
            projectHolder.date.setText(DateFormats.formatLongDate((content() as Project).lastUpdateDate))

            // Customer
            bindTag(projectHolder.customer, ProjectTagCategory.CUSTOMER_NAME)

            // Seller
            bindTag(projectHolder.login, ProjectTagCategory.USER_LOGIN)

            // Total price
            val displayPrice: Boolean = (content() as Project).displayPrice()
            // Hidden rows use GONE so they take no space, and the text is cleared too, so a
            // recycled holder keeps no old price.
            projectHolder.totalPrice.setVisibility(if (displayPrice) View.VISIBLE else View.GONE)
            projectHolder.totalPrice.setText(if (displayPrice) ((content() as Project).totalPriceAsStringWithMoneySymbol) else null)

            // Product count
            val productCount: Int =
                if (showProductCount) (content() as Project).basicConfigurations().size else 0
            // The count is shown only for two or more configurations, and only when
            // showProductCount is set. With 3 configurations the text is the zzds.a0 result for
            // the bullet string, a space, 3, a space and the products string. With the flag off,
            // the count is forced to 0 and the row is hidden.
            if (productCount > 1) {
                projectHolder.productCount.setVisibility(View.VISIBLE)
                projectHolder.productCount.setText(zzds.a0(context, R.string.inn_bullet_symbol) +
                        " " + productCount + " " + context.getString(R.string.products))
            } else projectHolder.productCount.setVisibility(View.GONE)

            // Main photo
            val mainPhoto: String? = (content() as Project).photo()
            if (mainPhoto != null) {
                // thumbnail(0.1f) first shows a copy decoded at a tenth of the target size, then
                // the full image; a project with no photo gets the no-photo drawable instead.
                val requestBuilder: RequestBuilder<Drawable> = glide(context).load(mainPhoto)
                    .apply(CENTER_CROP_OPTIONS)
                    .thumbnail(0.1f)
                projectHolder.photo.set(requestBuilder)
            } else projectHolder.photo.setImageResource(R.drawable.placeholder_no_photo)

            // Set actions' listeners
            projectHolder.removeButton.setOnClickListener {
                // Both button listeners are set again on every bind, so a recycled holder reports
                // this item's project and the position passed to this bind to every listener.
                for (listener in listeners) listener.onProjectRemoveRequested(content() as Project, position)
            }
            projectHolder.visualizeButton.setOnClickListener {
                for (listener in listeners) listener.onProjectVisualizationRequested(content() as Project, position)
            }
        }

        /**
         * Writes "label : tag name" for the project's first tag of the category into textView and
         * shows it; with no such tag, clears and hides the view.
         */
        fun bindTag(
            textView: TextView,
            projectTagCategory: ProjectTagCategory
        ) {
            val tag: LocalTag? = (content() as Project).firstTagOfCategory(projectTagCategory)
            if (tag != null) {
                // The capacity of 20 is only a starting size; longer labels make the builder grow.
                val stringBuiler: StringBuilder = StringBuilder(20)
                when (projectTagCategory) {
                    ProjectTagCategory.CUSTOMER_NAME -> {
                        stringBuiler.append(textView.getResources().getString(R.string.customer))
                    }
                    ProjectTagCategory.USER_LOGIN -> {
                        stringBuiler.append(textView.getResources().getString(R.string.seller))
                    }
                    else -> {
                        // Only the two categories above have labels, so callers must pass
                        // CUSTOMER_NAME or USER_LOGIN; any other category throws.
                        throw IllegalArgumentException("Unsuported tag category : $projectTagCategory")
                    }
                }
                // Example: a customer tag named T1 gives the customer label followed by " : T1".
                stringBuiler.append(" : ").append(tag.name())
                textView.setText(stringBuiler.toString())
                textView.setVisibility(View.VISIBLE)
            } else {
                // No tag of that category: the text is cleared and the row collapsed with GONE, so
                // no stale tag survives recycling.
                textView.setText(null)
                textView.setVisibility(View.GONE)
            }
        }

        override fun getLayoutResInternal(): Int {
            return R.layout.item_project
        }

        override fun createEmptyViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            view: View
        ): FlexibleViewHolder {
            // Empty holders skip the margin setup and the view lookups.
            return ProjectViewHolder(view, adapter, true)
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): FlexibleViewHolder {
            // The inflated view must carry RecyclerView.LayoutParams, or this cast throws. Both
            // side margins become horizontalMargin, and the params are set back on the view so the
            // change takes effect.
            val lp: RecyclerView.LayoutParams = view.getLayoutParams() as RecyclerView.LayoutParams
            lp.leftMargin = horizontalMargin
            lp.rightMargin = horizontalMargin
            view.setLayoutParams(lp)
            return ProjectViewHolder(view, adapter, false)
        }
    }

    // PROJECT VIEW HOLDER
    inner class ProjectViewHolder(view: View, adapter: FlexibleAdapter<*>, isEmpty: Boolean) :
        CollapsibleViewHolder(view, adapter) {
        /**
         * These lateinit fields are set only for non-empty holders; reading one on an empty holder
         * throws UninitializedPropertyAccessException.
         */
        lateinit var date: TextView
        lateinit var customer: TextView
        lateinit var login: TextView
        lateinit var name: TextView
        lateinit var totalPrice: TextView
        lateinit var productCount: TextView
        lateinit var photo: TalrerelImageView
        lateinit var removeButton: View
        lateinit var visualizeButton: View

        init {
            if (!isEmpty) {
                // Info
                date = view.findViewById<TextView>(R.id.item_project_date)
                customer = view.findViewById<TextView>(R.id.item_project_customer)
                login = view.findViewById<TextView>(R.id.item_project_login)
                name = view.findViewById<TextView>(R.id.item_project_name)
                totalPrice = view.findViewById<TextView>(R.id.item_project_total_price)
                productCount = view.findViewById<TextView>(R.id.item_project_product_count)
                // Photo
                photo = view.findViewById<TalrerelImageView>(R.id.item_project_photo)
                // Actions
                removeButton = view.findViewById<View>(R.id.item_project_button_remove)
                visualizeButton = view.findViewById<View>(R.id.item_project_visualize)
            }
        }
    }

    companion object {
        /**
         * Shared by every project photo: built from the zzds.e0 result for PhotoStyle.CENTER_CROP,
         * with decode size scaled by AppResources.fontScale, centre-cropped, the no-photo drawable
         * while loading and the error drawable on failure.
         */
        val CENTER_CROP_OPTIONS: RequestOptions = zzds
            .e0(PhotoStyle.CENTER_CROP)
            .sizeMultiplier(AppResources.fontScale)
            .centerCrop()
            .placeholder(R.drawable.placeholder_no_photo)
            .error(R.drawable.placeholder_photo_error) as RequestOptions
    }
}
