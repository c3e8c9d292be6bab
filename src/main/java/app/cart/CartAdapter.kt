/*
 * Renders a cart list with three kinds of rows: configuration rows (photo, price, editable
 * quantity, variant spinner, nested shade and accessory detail lines), project rows that summarise
 * a project, and separator rows. The row kind comes from the content type ordinal.
 * createViewHolderInternal looks up views and wires listeners once per holder, and
 * bindViewHolderInternal fills them on every bind. Detail lines inside a configuration row come
 * from one DetailsViewPool owned by the adapter: each bind hands the previous children back to the
 * pool and then obtains views again for each configuration view item. The pool has a Context only
 * between onAttachedToRecyclerView and onDetachedFromRecyclerView. submitItems carries expanded
 * state from the current configuration rows to matching new ones before posting the data update.
 */
package app.cart

import android.content.Context
import android.text.InputFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.quadenix.android.interfaces.items.ExpandableItem
import app.cart.model.CartConfigItem as CartItemConfig
import app.cart.model.CartItemModel
import app.cart.model.CartItemProject
import app.support.AnimationMode
import app.support.AppResources
import app.support.InputCallback
import app.support.MaxValueFilter
import app.support.RangeFocusListener
import app.support.VariantSpinnerBinder
import app.support.ViewUtils
import app.ui.recycler.ItemAdapter
import app.ui.animation.CollapsibleViewHolder
import app.ui.recycler.item.BaseListItem
import app.ui.recycler.item.ListItem
import app.showcase.TintableView
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.quadenix.core.model.objects.runtime.views.configuration.generic.ConfigurationViewItem
import app.data.db.DataLayer
import app.catalog.tasks.CategoryRepository
import app.configuration.bridge.DateFormats
import app.text.util.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import unnamed.ViewHolderClick
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The fragment is held only through the weak reference set in init. The single detailsPool is
 * shared by every configuration row this adapter binds.
 */
class CartAdapter(
        fragment: Fragment
) : ItemAdapter<CartAdapter.CartItem>() {
    /**
     * Wraps one CartItemModel, or a content-less item built from isHeader and id through the
     * secondary constructor. Layout choice, holder setup and binding all branch on the same
     * content type ordinal, so the three overrides must stay in step.
     */
    inner class CartItem : BaseListItem<CartItemModel, FlexibleViewHolder> {

        /**
         * Stays null until the first bind of a CONFIG item, then caches either a photo-loading
         * action or a null loader. Rebinding the same item therefore reuses it and skips the
         * category lookup.
         */
        var photoLoader:PhotoLoader? = null

        val outer: CartAdapter get() = this@CartAdapter

        constructor( isHeader: Boolean, id: Int ) : super( isHeader, id, false )

        constructor( content: CartItemModel ) : super( content )

        // Item type ordinals: 0 configuration, 1 project, 2 and 3 separators
        override fun createViewHolderInternal( adapter: FlexibleAdapter<*>, view: View ) :  FlexibleViewHolder {
            // Ordinal 0 is a configuration and 1 is a project. The view IDs looked up below exist
            // only in the layout that getLayoutResInternal picks for the same ordinal.
            val type = content().type()
            val holder = CartViewHolder( view, adapter )
            when( type.ordinal ) {
                // Listeners are attached here rather than in bind, so rebinding a recycled holder
                // does not add them again.
                0 -> {
                    holder.apply {
                        backgroundView = view.findViewById( R.id.item_cart_background )
                        bottomLine = view.findViewById( R.id.item_cart_bottom_line )
                        bottomLineBig = view.findViewById( R.id.item_cart_bottom_line_big )
                        configLeftLine = view.findViewById( R.id.item_cart_config_left_line )
                        configRightLine = view.findViewById( R.id.item_cart_config_right_line )
                        photo = view.findViewById( R.id.item_cart_photo )
                        nameText = view.findViewById( R.id.item_cart_name )
                        priceText = view.findViewById( R.id.item_cart_price )
                        quantityEdit = view.findViewById( R.id.item_cart_quantity )
                        view.findViewById<TextView>( R.id.item_cart_quantity_label )?.text = zzds.J( view.resources.getString( R.string.quantity ) )
                        quantityValidator = view.findViewById( R.id.item_cart_quantity_validator )
                        dateText = view.findViewById( R.id.item_cart_date )
                        descriptionText = view.findViewById( R.id.item_cart_description )
                        removeButton = view.findViewById( R.id.item_cart_button_remove )
                        visualizeButton = view.findViewById( R.id.item_cart_button_visualize )
                        referenceText = view.findViewById( R.id.item_cart_details_main_reference )
                        variantLayout = view.findViewById( R.id.item_cart_variant_layout )
                        variantSpinner = view.findViewById( R.id.item_cart_furniture_variant_spinner )
                        view.findViewById<TextView>( R.id.item_cart_furniture_variant_label )?.text = zzds.J( view.resources.getString( R.string.version ) )
                        shadeLayout = view.findViewById( R.id.item_cart_details_shade_layout )
                        accessoryLayout = view.findViewById( R.id.item_cart_details_accessory_layout )
                        animatedView = view.findViewById( R.id.item_cart_expand_layout )

                        // The range listener is built with 1 and 99, the same upper bound given to
                        // MaxValueFilter below. The watcher gets this holder so it can reach the
                        // row being edited.
                        val callback: InputCallback = ItemQuantityWatcher( this )
                        val rangeListener = RangeFocusListener( 1, 99, null )
                        // On every focus change, the range listener, the quantity callback, the
                        // view and the focus flag are passed on together.
                        quantityEdit!!.setOnFocusChangeListener { v, hasFocus ->
                            zzds.j0( rangeListener, callback, v, hasFocus )
                        }
                        quantityEdit!!.filters = arrayOf<InputFilter>( MaxValueFilter( 99, null ) )
                        quantityEdit!!.setOnEditorActionListener { v, actionId, event ->
                            zzds.k0( v, actionId, event )
                        }

                        // Each button gets its own code: 0 to 2 on configuration rows, and 3 and 4
                        // on project rows.
                        quantityValidator!!.setOnClickListener( ViewHolderClick( 0, this ) )

                        removeButton!!.setOnClickListener( ViewHolderClick( 1, this ) )

                        visualizeButton!!.setOnClickListener( ViewHolderClick( 2, this ) )
                    }
                }
                // Project rows reuse priceText for the project total view and wire only the remove
                // and visualize buttons.
                1 -> {
                    holder.apply {
                        projectName = view.findViewById( R.id.item_cart_project_name )
                        photo = view.findViewById( R.id.item_cart_photo )
                        dateText = view.findViewById( R.id.item_cart_date )
                        priceText = view.findViewById( R.id.item_cart_project_total )
                        countText = view.findViewById( R.id.item_cart_product_count )
                        removeButton = view.findViewById( R.id.item_cart_button_remove )
                        visualizeButton = view.findViewById( R.id.item_cart_button_visualize )

                        removeButton!!.setOnClickListener( ViewHolderClick( 3, this ) )

                        visualizeButton!!.setOnClickListener( ViewHolderClick( 4, this ) )
                    }
                }
                // Separator rows need no views; any other ordinal throws, matching
                // getLayoutResInternal.
                2, 3 -> {}
                else -> throw IllegalArgumentException( "Unsupported cart item type" )
            }
            return holder
        }

        /**
         * No views are looked up, so every field of this holder stays null.
         */
        override fun createEmptyViewHolderInternal( adapter: FlexibleAdapter<*>, view: View ) :  FlexibleViewHolder =
                CartViewHolder( view, adapter )

        /**
         * A null type falls through to else and throws, as does any ordinal above 3.
         */
        override fun getLayoutResInternal() : Int =
                when( content().type()?.ordinal ) {
            0       -> R.layout.item_cart
            1       -> R.layout.item_cart_project
            2, 3    -> R.layout.item_cart_separator
            else    -> throw IllegalArgumentException( "Unsupported cart item type" )
        }

        /**
         * Assumes the holder came from createViewHolderInternal for the same ordinal, because the
         * fields used below are dereferenced with !!.
         */
        override  fun bindViewHolderInternal( adapter: FlexibleAdapter<*>, holder: FlexibleViewHolder, position: Int, payloads: List<*>? ) {
            holder as CartViewHolder
            val context = holder.itemView.context
            when( content().type()?.ordinal ) {
                0 -> {
                    val item = content() as CartItemConfig
                    // True only on the first bind of a CONFIG item. A PhotoLoader whose loader is
                    // null still blocks this block on later binds.
                    if( photoLoader == null && content().type() == CartItemModel.CartItemType.CONFIG ) {
                        photoLoader = PhotoLoader()
                        val furniture = ( content() as CartItemConfig ).config.configuration.furniture()
                        val url = ( content() as CartItemConfig ).config.mainPhoto()
                        if( url != null ) {
                            val categories = DataLayer.instance!!.get( DataLayer.DataType.CATEGORIES ) as CategoryRepository
                            // The photo style passed to PhotoImageLoader is computed from the
                            // furniture catalog and the category the repository returns for the
                            // furniture id.
                            val style = zzds.n0( furniture.catalog(), categories.getCategoryByPosition( furniture.id() ) )
                            photoLoader!!.loader = PhotoImageLoader( this@CartItem, url, style )
                        } else {
                            photoLoader!!.loader = null
                        }
                    }
                    val loaderHolder = photoLoader
                    val radius = context.resources.getDimension( R.dimen.button_rounded_radius )
                    // These defaults apply to projectPosition ordinal 0: item background and no
                    // lines. Ordinals 1 and 2 override them below.
                    var backgroundColor = R.color.item_background
                    var showBigLine = false
                    var showBottomLine = false
                    var showConfigLines = false
                    // Position of the configuration inside its project
                    when( item.config.projectPosition().ordinal ) {
                        // Ordinal 0 sets all four corner flags. 1 sets only the last two and shows
                        // the big line and side lines on the lighter tint. 2 sets none and shows
                        // the side lines and the bottom line.
                        0 -> {
                            ViewUtils.applyRoundedCorners( holder.backgroundView!!, radius, true, true, true, true )
                        }
                        1 -> {
                            ViewUtils.applyRoundedCorners( holder.backgroundView!!, radius, false, false, true, true )
                            backgroundColor = R.color.cart_project_item_light
                            showBigLine = true
                            showConfigLines = true
                        }
                        2 -> {
                            ViewUtils.applyRoundedCorners( holder.backgroundView!!, radius, false, false, false, false )
                            backgroundColor = R.color.cart_project_item_light
                            showConfigLines = true
                            showBottomLine = true
                        }
                    }
                    ( holder.backgroundView as TintableView ).setBackgroundTint( AppCompatResources.getColorStateList( context, backgroundColor ) )
                    // The bottom line uses INVISIBLE, so it keeps its space, while the big line
                    // and side lines use GONE and take none.
                    holder.bottomLine!!.visibility = when( showBottomLine ) {
                        true -> View.VISIBLE
                        else -> View.INVISIBLE
                    }
                    holder.bottomLineBig!!.visibility = when( showBigLine ) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                    holder.configLeftLine!!.visibility = when( showConfigLines ) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                    holder.configRightLine!!.visibility = when( showConfigLines ) {
                        true -> View.VISIBLE
                        else -> View.GONE
                    }
                    // Every current child goes back to the pool, from last to first, before
                    // removeAllViews detaches them. Without the removal, a pooled view added again
                    // by a later bind would still have a parent, and Android's addView throws in
                    // that case.
                    holder.accessoryLayout!!.run {
                        ( childCount - 1 downTo 0 ).forEach {
                            detailsPool.recycleDetails( getChildAt( it ) )
                        }
                        removeAllViews()
                    }
                    holder.shadeLayout!!.run {
                        ( childCount - 1 downTo 0 ).forEach {
                            detailsPool.recycleDetails( getChildAt( it ) )
                        }
                        removeAllViews()
                    }
                    // A null total hides the price view. The text is assigned in both cases.
                    with( item.config.configuration.prices().totalAsString() ) {
                        holder.priceText!!.visibility = when( this ) {
                            null -> View.GONE
                            else -> View.VISIBLE
                        }
                        holder.priceText!!.text = this
                    }
                    holder.dateText!!.text = DateFormats.formatLongDate( item.config.configuration.creationDate )
                    // The quantity is rewritten on every bind with the default locale's digits, so
                    // a recycled EditText never shows another item's value.
                    holder.quantityEdit!!.setText( "%d".format( Locale.getDefault(), item.config.quantity ) )
                    // The validator shows only while the field has focus. It is set on each bind
                    // because a recycled holder may carry another row's visibility.
                    holder.quantityValidator!!.visibility = when( holder.quantityEdit!!.hasFocus() ) {
                        true -> View.VISIBLE
                        else -> View.INVISIBLE
                    }
                    // Configuration view item type ordinals: 0 furniture, 3 shade header, 4 shade,
                    // 6 accessory header, 7 accessory
                    item.config.items.forEach { model ->
                        when( model.type.ordinal ) {
                            // Ordinal 0 is the furniture. It supplies the main photo, name,
                            // visualize button state, reference, description and variants.
                            0 -> {
                                val furniture = model as ConfigurationViewFurniture
                                val photoAction = loaderHolder!!.loader
                                if( photoAction != null ) {
                                    // The cached loader is a function with a TalrerelImageView
                                    // receiver, so passing the image view runs it against that
                                    // view.
                                    photoAction( holder.photo!! )
                                } else {
                                    holder.photo!!.setImageResource( R.drawable.placeholder_no_photo )
                                }
                                holder.nameText!!.text = furniture.name()
                                furniture.run {
                                    holder.visualizeButton!!.visibility = when( isDisplayable() ) {
                                        true -> View.VISIBLE
                                        else -> View.GONE
                                    }
                                }
                                // When there is no reference, only visibility changes and any
                                // earlier text stays hidden. The description below follows the
                                // same pattern.
                                furniture.run {
                                    holder.referenceText!!.run {
                                        when( hasReference() ) {
                                            true -> {
                                                text = furniture.reference( ConfigurationViewItem.Usage.CART )
                                                holder.referenceText!!.visibility = View.VISIBLE
                                            }
                                            else -> {
                                                holder.referenceText!!.visibility = View.GONE
                                            }
                                        }
                                    }
                                }
                                furniture.run {
                                    holder.descriptionText!!.run {
                                        when( hasDescription() ) {
                                            true -> {
                                                text = furniture.description( ConfigurationViewItem.Usage.CART )
                                                holder.descriptionText!!.visibility = View.VISIBLE
                                            }
                                            else -> {
                                                holder.descriptionText!!.visibility = View.GONE
                                            }
                                        }
                                    }
                                }
                                // The listener captures this item, its model and the adapter
                                // position at bind time.
                                VariantSpinnerBinder.bindVariants( furniture, holder.variantLayout!!, holder.variantSpinner!!,
                                                                   VariantSelectedListener( this@CartItem, item, position ) )
                            }
                            // Shade headers and shade parts go into shadeLayout, and accessory
                            // headers and parts go into accessoryLayout. Children are added in the
                            // order of config.items.
                            3 -> {
                                val header = model as ConfigurationViewShadeHeader
                                ( detailsPool.obtainDetails( DetailsViewPool.DetailsType.HEADER,
                                                             holder.shadeLayout!! ) )
                                    .let {
                                        it.title.text = header.title( ConfigurationViewItem.Usage.CART )
                                        holder.shadeLayout!!.addView( it.view )
                                    }
                            }
                            4 -> {
                                val shade = model as ConfigurationViewPart
                                ( detailsPool.obtainDetails( DetailsViewPool.DetailsType.SHADE,
                                                             holder.shadeLayout!! ) )
                                    .let {
                                        bindDetails( context, it, shade )
                                        holder.shadeLayout!!.addView( it.view )
                                    }
                            }
                            6 -> {
                                val header = model as ConfigurationViewAccessoryHeader
                                ( detailsPool.obtainDetails( DetailsViewPool.DetailsType.HEADER,
                                                             holder.accessoryLayout!! ) )
                                    .let {
                                        it.title.text = header.title( ConfigurationViewItem.Usage.CART )
                                        holder.accessoryLayout!!.addView( it.view )
                                    }
                            }
                            7 -> {
                                val accessory = model as ConfigurationViewPart
                                ( detailsPool.obtainDetails( DetailsViewPool.DetailsType.ACCESSORY,
                                                             holder.accessoryLayout!! ) )
                                    .let {
                                        bindDetails( context, it, accessory )
                                        holder.accessoryLayout!!.addView( it.view )
                                    }
                            }
                        }
                    }
                    // INSTANT keeps a recycled holder in line with the model's expanded flag
                    // without playing an animation on bind.
                    if( item.expanded ) {
                        holder.expand( AnimationMode.INSTANT )
                    } else {
                        holder.collapse( AnimationMode.INSTANT )
                    }
                }
                // Project rows show name, last update date, an optional subtitle in priceText, a
                // product count and the project photo.
                1 -> {
                    ( content() as CartItemProject ).run {
                        holder.projectName!!.text = project().name()
                        holder.dateText!!.text = DateFormats.formatLongDate( project().lastUpdateDate )
                        // A blank or null subtitle hides priceText. In that case the count stands
                        // alone and is centred. Otherwise it starts with " - " and is aligned to
                        // the start so it reads after the subtitle, for example subtitle "A" and 3
                        // products give " - " followed by the products_n text for 3.
                        val hasSubtitle = !subtitle.isNullOrBlank()
                        if( hasSubtitle ) {
                            holder.priceText!!.text = subtitle
                            holder.priceText!!.visibility = View.VISIBLE
                        } else {
                            holder.priceText!!.visibility = View.GONE
                        }
                        StringBuilder( 10 ).apply {
                            if( hasSubtitle ) {
                                append( " - " )
                            }
                            append( context.getString( R.string.products_n, productCount ) )
                        }.let {
                            holder.countText!!.run {
                                when( hasSubtitle ) {
                                    true -> gravity = Gravity.START
                                    else -> gravity = Gravity.CENTER
                                }
                            }
                            holder.countText!!.text = it
                        }
                        val photoUrl = project().photo()
                        if( photoUrl != null ) {
                            // The photo request uses the centre-crop options prepared in the
                            // companion object.
                            holder.photo!!.set( this@CartAdapter.glide( context ).load( photoUrl ).apply( photoOptions[PhotoStyle.CENTER_CROP]!! ) )
                        } else {
                            holder.photo!!.setImageResource( R.drawable.placeholder_no_photo )
                        }
                    }
                }
                2, 3 -> {}
                else -> throw IllegalArgumentException( "Unsupported cart item type" )
            }
        }

        /**
         * The title is bullet, then name with the quantity text appended directly after it, with
         * no separator added here. The details text joins reference, unit details and description,
         * putting "<br/>" only between parts that are present: reference and description alone
         * give "ref<br/>desc". If none is present, the details view is hidden.
         */
        fun bindDetails( context: Context, detailsHolder: DetailsViewPool.DetailsHolder, part: ConfigurationViewPart ) {
            ( StringBuilder( part.name( ConfigurationViewItem.Usage.CART ) ) ).also {
                if( part.hasQuantity() ) {
                    it.append( part.quantity( ConfigurationViewItem.Usage.CART ) )
                }
            }.let {
                detailsHolder.title.text = prependBullet( context, "$it" )
            }
            ( StringBuilder( 200 ) ).apply {
                if( part.hasReference() ) {
                    append( part.reference( ConfigurationViewItem.Usage.CART ) )
                }
                if( part.hasUnitDetails() ) {
                    if( isNotEmpty() ) {
                        append( "<br/>" )
                    }
                    append( part.unitDetails( ConfigurationViewItem.Usage.CART ) )
                }
                if( part.hasDescription() ) {
                    if( isNotEmpty() ) {
                        append( "<br/>" )
                    }
                    append( part.description( ConfigurationViewItem.Usage.CART ) )
                }
            }.run {
                when( isNotEmpty() ) {
                    true -> {
                        detailsHolder.details.visibility = View.VISIBLE
                        detailsHolder.details.text = toString()
                    }
                    else -> {
                        detailsHolder.details.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * One holder class serves every row kind. Fields stay null unless the matching branch of
     * createViewHolderInternal looked them up.
     */
    inner class CartViewHolder(
            view: View,
            adapter: FlexibleAdapter<*>
    ) : CollapsibleViewHolder( view, adapter ) {

        /**
         * Flips the model's expanded flag and returns the new value. The model therefore holds the
         * state that bind and submitItems read. The item at position must be a CartItem, or the
         * cast throws.
         */
        override fun shouldExpand( position: Int) : Boolean {
            ( ( this@CartAdapter.getItem( position )!! as CartItem ).content() ).run {
                expanded = !expanded
                return expanded
            }
        }

        val outer: CartAdapter get() = this@CartAdapter

        var backgroundView:View? = null
        var bottomLine:View? = null
        var bottomLineBig:View? = null
        var configLeftLine:View? = null
        var configRightLine:View? = null
        var projectName:TextView? = null
        var photo:TalrerelImageView? = null
        var referenceText:TextView? = null
        var nameText:TextView? = null
        var priceText:TextView? = null
        var quantityEdit:EditText? = null
        var quantityValidator:TalrerelImageView? = null
        var dateText:TextView? = null
        var countText:TextView? = null
        var descriptionText:TextView? = null
        var removeButton:ImageView? = null
        var visualizeButton:ImageView? = null
        var variantLayout:View? = null
        var variantSpinner:Spinner? = null
        var shadeLayout:ViewGroup? = null
        var accessoryLayout:ViewGroup? = null
    }

    /**
     * Separates "not built yet" (the CartItem's photoLoader is null) from "built but no photo"
     * (loader is null). A null loader makes bind show the no-photo placeholder.
     */
    class PhotoLoader {
        var loader:( TalrerelImageView.() -> Unit)? = null
    }

    /**
     * Free lists of detail line views, keyed by DetailsType. obtainDetails takes the first free
     * holder or inflates a new one, and recycleDetails puts a holder back under its own type.
     */
    class DetailsViewPool {
        /**
         * Keys are added in onAttachedToRecyclerView, or by recycleDetails when a type is missing.
         */
        val viewsByType = mutableMapOf<DetailsType,MutableList<DetailsHolder>>()
        var context:Context? = null

        /**
         * A missing key or an empty list leads to createDetails, which needs context to be set.
         * Otherwise the holder at index 0 is removed and returned.
         */
        fun obtainDetails( type:DetailsType, parent:ViewGroup ) : DetailsHolder { return when( type !in viewsByType ) {
            true -> {
                createDetails( type, parent )
            }
            else -> {
                viewsByType[type]!!.run {
                    when( isEmpty() ) {
                        true -> { createDetails( type, parent ) }
                        else -> { removeAt( 0 ) }
                    }
                }
            }
        } }

        /**
         * Views without a tag are skipped. A tag that is not a DetailsHolder throws
         * ClassCastException, which is caught, so that view is simply not pooled.
         */
        fun recycleDetails( view: View) {
            if( view.tag == null ) return
            try {
                with( view.tag as DetailsHolder ) {
                    // ArrayList(3) only sizes the list; it can still grow past three.
                    if( type !in viewsByType ) viewsByType[type] = ArrayList( 3 )
                    viewsByType[type]!!.add( this )
                }
            } catch ( cce: ClassCastException ) {}
        }

        /**
         * HEADER and SHADE inflate against the parent for layout parameters but do not attach, and
         * ACCESSORY inflates with no parent. In every case the caller adds the view. context!!
         * throws if the pool is not attached.
         */
        fun createDetails( type:DetailsType, optParent:ViewGroup? ) : DetailsHolder = when( type ) {
            DetailsType.HEADER      -> DetailsHolder( type, LayoutInflater.from( context!! ).inflate( R.layout.item_cart_details_header, optParent, false ) )
            DetailsType.SHADE       -> DetailsHolder( type, LayoutInflater.from( context!! ).inflate( R.layout.item_cart_details_shade, optParent, false ) )
            DetailsType.ACCESSORY   -> DetailsHolder( type, LayoutInflater.from( context!! ).inflate( R.layout.item_cart_details_accessory, null ) )
        }

        /**
         * The init block stores the holder as the view's tag. This is how recycleDetails gets the
         * holder and its type back from a bare child view.
         */
        class DetailsHolder(
                val type:DetailsType,
                val view: View
        ) {

            init {
                view.tag = this
            }

            val title:TextView = view.findViewById( R.id.item_cart_details_title )
            val details:TextView = view.findViewById( R.id.item_cart_details_details )
        }

        enum class DetailsType { HEADER, SHADE, ACCESSORY }
    }

    companion object {
        /**
         * Built once when the companion is initialised: one RequestOptions per PhotoStyle, each
         * scaled by AppResources.fontScale, with the no-photo placeholder and the error drawable.
         */
        val photoOptions = mutableMapOf<PhotoStyle,RequestOptions>().apply { PhotoStyle.values().forEach { put( it, zzds.e0( it ).sizeMultiplier( AppResources.fontScale ).placeholder( R.drawable.placeholder_no_photo ).error( R.drawable.placeholder_photo_error ) ) } }
    }

    /**
     * Puts the bullet text, then one space, then the given string.
     */
    private fun prependBullet( context: Context, string: String ) = "${zzds.a0( context, R.string.inn_bullet_symbol )} $string"

    /**
     * New rows whose configuration equals that of a currently expanded CONFIG row get expanded =
     * true. For example, if old row A is expanded and the new list has another item with A's
     * configuration, the new item starts expanded. Project rows are not carried over. The flags
     * are set before the update is posted, so the main-thread update already sees them.
     */
    override fun submitItems( items: List<CartItem> ) {
        // Keep only the current items that are expanded
        val currentItemsExpandStates = mutableListOf<CartItem>().apply {
            addAll( this@CartAdapter.items )
            // Removes every row that is not of kind OTHER or is not expanded.
            removeAll { it.type() != ListItem.ItemKind.OTHER || !it.content().expanded }
        }.toList()

        items.filter { it.type() == ListItem.ItemKind.OTHER }.forEach { new ->
            currentItemsExpandStates.filter { old ->
                new.content().type() == CartItemModel.CartItemType.CONFIG
                        && old.content().type() == CartItemModel.CartItemType.CONFIG
                        && ( new.content() as CartItemConfig ).config.configuration == ( old.content() as CartItemConfig ).config.configuration
            }.forEach { new.content().expanded = true }
        }

        mainHandler.post { updateDataSet( items ) }
    }

    val expandedItems = hashSetOf<ExpandableItem>()
    /**
     * Shared by all configuration rows. It works only while the adapter is attached to a
     * RecyclerView.
     */
    val detailsPool = DetailsViewPool()

    init {
        // The weak reference does not keep the fragment alive.
        fragmentRef = WeakReference( fragment )
    }

    /**
     * Gives the pool the RecyclerView's context and an empty list for each of the three types
     * before the superclass handles the attach.
     */
    override fun onAttachedToRecyclerView( recyclerView: RecyclerView ) {
        detailsPool.apply {
            context = recyclerView.context
            viewsByType[DetailsViewPool.DetailsType.HEADER] = mutableListOf()
            viewsByType[DetailsViewPool.DetailsType.SHADE] = mutableListOf()
            viewsByType[DetailsViewPool.DetailsType.ACCESSORY] = mutableListOf()
        }
        super.onAttachedToRecyclerView( recyclerView )
    }

    /**
     * Clears the context and all pooled views. After this, any detail view that must be inflated
     * makes createDetails throw until the adapter is attached again.
     */
    override fun onDetachedFromRecyclerView( recyclerView: RecyclerView ) {
        super.onDetachedFromRecyclerView( recyclerView )
        detailsPool.apply {
            context = null
            viewsByType.forEach { it.value.clear() }
            viewsByType.clear()
        }
    }
}
