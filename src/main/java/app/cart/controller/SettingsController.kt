/*
 * Builds the settings list as Row objects. Each row reads its value through a getter lambda and
 * writes through a setter lambda into AppParameters or shared preferences, so rows hold no values
 * of their own. refresh rebuilds the list from the bound activity and asks it to redraw, while
 * refreshSettingsItems keeps the rows and only makes each read again. The three dialog listeners
 * relaunch the splash screen in different modes. setAccountType jumps to an account section
 * through the map filled during the build. bind2 must run before anything reads appContext.
 */
package app.cart.controller

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import app.activities.base.BaseActivity
import app.analytics.AnalyticsManager
import app.catalog.tasks.VersionCache
import app.data.db.DataLayer
import app.render.ServiceLocator.RendererQuality
import app.search.panel.ScreenHost
import app.secure.prefs.AppParameters
import app.support.DecimalConstants
import app.ui.rows.ButtonsRow
import app.ui.rows.DecimalRow
import app.ui.rows.EditTextRow
import app.ui.rows.BrandingRow
import app.ui.rows.LicenseRow
import app.ui.rows.Row
import app.ui.rows.SettingsSwitch
import app.ui.rows.SettingsText
import app.ui.rows.SettingsTitle
import app.ui.rows.SliderRow
import app.ui.rows.SpinnerRow
import com.talrerel.quadenix.android.TalrerelApplication
import com.talrerel.quadenix.android.activities.splashscreen.SplashScreenActivity
import com.talrerel.quadenix.android.models.settings.WebsiteRow
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Version
import java.math.BigDecimal
import unnamed.DialogOpenerClickListener
import unnamed.FilterCutoffReader
import unnamed.FilterSettingsSetter
import com.talrerel.quadenix.android.interfaces.controllers.SettingsController as SettingsScreen

/**
 * The settings screen (SETTINGS_IN_ACTIVITY, SETTINGS_IN_VISUALIZATION): builds the rows from the
 * stored app parameters (the catalog's update, change and full download, each catalog's price
 * display, currency and coefficient, the 3D view's picture and quality, the consents, the
 * server connector's account, the AR filters when the version shows advanced settings, the
 * version, site and licences), and writes back what the rows change.
 */
class SettingsController(destination: ScreenHost.Destination) : BaseController(destination), SettingsScreen {

    /** Tags of the confirmation dialogs the catalog's buttons open (DialogOpenerClickListener). */
    enum class DialogTag {
        /**
         * One constant per confirmation dialog.
         */
        DOWNLOAD_ALL, LOGOUT, UPDATE;

        /**
         * The tag joins a fixed prefix with the constant's name before uniqueTag scopes it, so
         * UPDATE starts from SettingsControllerDialog-UPDATE.
         */
        fun tag(controller: BaseController): String = controller.uniqueTag("SettingsControllerDialog-$name")
    }

    /** The application's context, kept from the first binding so that rows work while unbound. */
    lateinit var appContext: Context
        /**
         * lateinit: reading it before the first bind2 throws, and canOpenVideo,
         * downloadAllListener, the picture rows' setters and refreshSettingsItems all read it.
         */
        private set

    private var listener: SettingsScreen.ItemListener? = null
    private var rows: List<Row> = emptyList()
    /**
     * Set in setAccountType before the map lookup, so the marker is kept even when the section has
     * no rows; clearAccount resets it.
     */
    private var pendingSection: SettingsScreen.SettingsSectionMarker? = null

    // The first field of each section that other screens open, and the title scrolled to.
    private val sectionRows = HashMap<SettingsScreen.SettingsSectionMarker, Pair<Row, Row>>()

    override val items: List<Row>
        get() = rows

    /**
     * ready belongs to BaseController and is set here by refresh.
     */
    override val isReady: Boolean
        get() = ready

    // Over the 3D view the list is a see-through side panel.
    override val mode: SettingsScreen.Mode
        get() = if (destination == ScreenHost.Destination.SETTINGS_IN_VISUALIZATION) SettingsScreen.Mode.COMMENT
        else SettingsScreen.Mode.NORMAL

    /** Whether the version's video may be opened (the app's video screen is enabled). */
    val canOpenVideo: Boolean
        get() = appContext.resources.getBoolean(R.bool.video_enabled)

    /** Updates the catalog: the splash screen downloads what changed on the server. */
    @JvmField
    val updateListener: (DialogInterface, Int) -> Unit = { _, which ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Only the positive button acts, launching from the bound activity.
            SplashScreenActivity.launch(hostActivity(), SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE)
        }
    }

    /** Changes the catalog: the splash screen logs out (the cache wiped) and asks for another login. */
    @JvmField
    val logoutListener: (DialogInterface, Int) -> Unit = { _, which ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            val activity = hostActivity()
            val intent = Intent(activity, SplashScreenActivity::class.java)
            // NEW_TASK with CLEAR_TASK empties the activity stack, so back cannot return to the
            // settings after the catalog change.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // The extra's name is prefixed with the package name.
            intent.putExtra("${activity.packageName}LOGOUT_MODE", true)
            activity.startActivity(intent)
        }
    }

    /** Downloads the whole catalog (photos and documents too) for offline use. */
    @JvmField
    val downloadAllListener: (DialogInterface, Int) -> Unit = { _, which ->
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The download-all flag is stored before the splash screen launches.
            AppParameters.setBoolean(appContext, "DOWNLOAD_ALL_SWITCH", true)
            SplashScreenActivity.launch(hostActivity(), SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE)
        }
    }

    override fun bind2(activity: BaseActivity) {
        super.bind2(activity)
        // The application context outlives the activity, so rows keep working after unbinding;
        // later bindings overwrite it with the same kind of context.
        appContext = activity.applicationContext
    }

    // In its own activity the settings title the toolbar; over the 3D view the panel has none.
    override fun onStart() {
        // Only the NORMAL mode sets a title; COMMENT leaves the host's title alone.
        if (mode == SettingsScreen.Mode.NORMAL) hostActivity().setTitle(hostActivity().getString(R.string.drawer_settings))
    }

    /** The activity showing the settings, for their dialogs; only valid while bound. */
    fun hostActivity(): BaseActivity = getContext()

    override fun setListener(listener: SettingsScreen.ItemListener?) {
        this.listener = listener
    }

    override fun refresh() {
        // Needs a bound activity, because the rows are built from getContext().
        rows = buildRows(getContext())
        ready = true
        // The list is rebuilt by its fragment, which refreshes on the SETTINGS part.
        baseActivity?.refresh(com.talrerel.quadenix.core.common.data.refresh.Refreshable.SETTINGS)
    }

    override fun setAccountType(marker: SettingsScreen.SettingsSectionMarker) {
        pendingSection = marker
        // When the section was not built, only the marker is kept and the list does not move.
        val (title, field) = sectionRows[marker] ?: return
        listener?.onItemsSwapped(title, field)
    }

    override fun clearAccount() {
        pendingSection = null
    }

    /** Every row reads its value again (after a reset), and the list shows them all again. */
    fun refreshSettingsItems() {
        // Rows keep their ids and order; only their shown values change.
        for (row in rows) row.refresh(appContext)
        listener?.onDone()
    }

    /** A stored setting was written by a row's setter (the AR filters): the rows show it. */
    fun syncStoreMode() = refreshSettingsItems()

    // ROWS ///////////////////////////////////////////////////////////////////////////////////////

    private fun buildRows(context: Context): List<Row> {
        // Cleared first, so a section left out of this build leaves no old rows in the map.
        sectionRows.clear()
        val list = ArrayList<Row>()
        // Ids follow the order of the list, which the rows sort by.
        fun id() = list.size

        // Each id is the list's size before the add, so ids run 0, 1, 2 in list order; a missing
        // login row shifts every later id down by one.
        list.add(SettingsTitle(id(), context.getString(R.string.settings_catalog_section)))
        AppParameters.login?.let { list.add(SettingsText(id(), context.getString(R.string.settings_login), it)) }
        // The three catalog buttons differ only by the index handed to DialogOpenerClickListener.
        list.add(ButtonsRow(id(), context.getString(R.string.update_catalog), DialogOpenerClickListener(0, this)))
        list.add(ButtonsRow(id(), context.getString(R.string.catalog_change), DialogOpenerClickListener(1, this)))
        list.add(ButtonsRow(id(), context.getString(R.string.download_all), DialogOpenerClickListener(2, this)))

        // One block per catalog in the order DataLayer gives; with no catalogs there is no block.
        for (catalog in catalogs()) addCatalogRows(context, list, catalog)

        list.add(SettingsTitle(id(), context.getString(R.string.settings_display_section)))
        list.add(pictureRow(context, id(), R.string.settings_contrast, "CONTRAST_VALUE"))
        list.add(pictureRow(context, id(), R.string.settings_luminosity, "LUMINOSITY_VALUE"))
        list.add(pictureRow(context, id(), R.string.settings_saturation, "SATURATION_VALUE"))
        list.add(qualityRow(context, id()))
        list.add(switchRow(context, id(), R.string.settings_antialias, "ANTIALIAS_ACTIVATION"))

        list.add(SettingsTitle(id(), context.getString(R.string.settings_privacy_section)))
        // The consents apply at once, as the terms of use apply them.
        val applyConsents = { ctx: Context ->
            AnalyticsManager.updateTrackingState(ctx.applicationContext)
            TalrerelApplication.initCrashReporting(ctx)
        }
        // Both consent switches re-apply tracking and crash reporting after their write, whichever
        // one changed.
        list.add(switchRow(context, id(), R.string.settings_analytics, "ANALYTICS_STATE", applyConsents))
        list.add(switchRow(context, id(), R.string.settings_crash_reports, "CRASH_REPORTING_STATE", applyConsents))

        // The account section exists only when this resource flag is on; its title and login row
        // are then recorded for setAccountType.
        if (context.resources.getBoolean(R.bool.enable_ecolix_apis)) {
            val title = SettingsTitle(id(), context.getString(R.string.settings_ecolix_section))
            list.add(title)
            // Only the password row is built with secret set.
            val login = accountRow(context, id(), R.string.settings_ecolix_login, "ECOLIX_LOGIN", false)
            list.add(login)
            list.add(accountRow(context, id(), R.string.settings_ecolix_password, "ECOLIX_PASSWORD", true))
            list.add(accountRow(context, id(), R.string.settings_ecolix_store_code, "ECOLIX_STORE_CODE", false))
            sectionRows[SettingsScreen.SettingsSectionMarker.ECOLIX_ACCOUNT] = title to login
        }

        // Also left out when the version cannot be read, since version() then gives null.
        if (version()?.displayAdvancedSettings == true) {
            list.add(SettingsTitle(id(), context.getString(R.string.settings_advanced_section)))
            // The range's precision is the decimal digits shown, its scale the integer digits.
            val range = DecimalRow.DecimalRange(3, 3, BigDecimal(100), BigDecimal.ZERO)
            val filters = listOf(
                R.string.settings_translation_beta to FilterCutoffReader.translationBetaFilter,
                R.string.settings_translation_dcutoff to FilterCutoffReader.translationDcutoffFilter,
                R.string.settings_rotation_mincutoff to FilterCutoffReader.rotationMincutoffFilter,
                R.string.settings_rotation_beta to FilterCutoffReader.rotationBetaFilter,
                R.string.settings_rotation_dcutoff to FilterCutoffReader.rotationDcutoffFilter,
                R.string.settings_translation_mincutoff to FilterCutoffReader.translationMincutoffFilter
            )
            // Six rows in the listed order; each reader also supplies the index its
            // FilterSettingsSetter writes.
            for ((label, reader) in filters) {
                // The reader's and the setter's kinds name the same parameter.
                @Suppress("UNCHECKED_CAST")
                list.add(
                    DecimalRow(
                        context, id(), context.getString(label), reader as (Context) -> Double,
                        FilterSettingsSetter(reader.index, this) as (Context, Double) -> Unit, range
                    )
                )
            }
        }

        list.add(SettingsTitle(id(), context.getString(R.string.settings_about_section)))
        list.add(SettingsText(id(), context.getString(R.string.settings_version), appVersion(context)))
        list.add(WebsiteRow(id(), context.getString(R.string.settings_website), context.getString(R.string.about_website_link)))
        list.add(SettingsTitle(id(), context.getString(R.string.settings_licenses_section)))
        list.add(LicenseRow(id(), context.getString(R.string.settings_license_apache), R.raw.license_apache_2_0))
        list.add(BrandingRow(id()))
        return list
    }

    private fun addCatalogRows(context: Context, list: MutableList<Row>, catalog: Catalog) {
        // Ids continue from list.size, matching id() in buildRows, so they stay in list order
        // across the catalog blocks.
        list.add(SettingsTitle(list.size, catalog.name))
        list.add(switchRow(context, list.size, R.string.settings_price_display, AppParameters.getPriceDisplayKey(catalog)))
        list.add(switchRow(context, list.size, R.string.settings_default_currency, AppParameters.getDefaultCurrencyKey(catalog)))
        // The key is built per catalog, so each catalog keeps its own coefficient.
        val key = AppParameters.buildCatalogKey(catalog, "CATALOG_PRICE_COEFFICIENT")
        list.add(
            DecimalRow(
                context, list.size, context.getString(R.string.settings_price_coefficient),
                // No stored coefficient: the catalog's own applies (AndroidModelApp).
                { _ ->
                    if (AppParameters.preferences.contains(key)) AppParameters.preferences.getFloat(key, 1f).toDouble()
                    else catalog.priceCoefficient().toDouble()
                },
                { ctx, value ->
                    AppParameters.setFloat(ctx, key, value.toFloat())
                    // Prices read the coefficient through this cache.
                    AppParameters.priceCache.remove(key)
                },
                DecimalRow.DecimalRange(3, 4, DecimalConstants.ONE_HUNDRED, DecimalConstants.CENT)
            )
        )
    }

    /**
     * applied runs after every write, once the value is stored; by default it does nothing.
     */
    private fun switchRow(context: Context, id: Int, label: Int, key: String, applied: (Context) -> Unit = {}) = SettingsSwitch(
        context, id, context.getString(label),
        { ctx -> AppParameters.getBoolean(ctx, key) },
        { ctx, checked -> AppParameters.setBoolean(ctx, key, checked); applied(ctx) }
    )

    // The picture's factors go from 0 to 2 by steps of 0.05, 1 leaving the colours unchanged.
    private fun pictureRow(context: Context, id: Int, label: Int, key: String) = SliderRow(
        context, id, context.getString(label), 0.0, 2.0, 0.05, 2,
        { ctx -> AppParameters.getFloat(ctx, key).toDouble() },
        { row, value ->
            AppParameters.setFloat(appContext, key, value.toFloat())
            // Each slider move is stored through appContext, then passed to the listener as a
            // click on the row, if a listener is set.
            listener?.onItemClicked(row)
        }
    )

    private fun qualityRow(context: Context, id: Int): SpinnerRow {
        val labels = listOf(R.string.settings_quality_low, R.string.settings_quality_medium, R.string.settings_quality_high)
            .map { context.getString(it) }
        val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, labels).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        return SpinnerRow(
            context, id, context.getString(R.string.settings_quality),
            { ctx -> AppParameters.getInt(ctx, "RENDERER_QUALITY") }, adapter,
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, rowId: Long) {
                    // The stored value is the spinner position itself, written only when it is a
                    // valid index into RendererQuality's values.
                    if (position in RendererQuality.values().indices) AppParameters.setInt(parent.context, "RENDERER_QUALITY", position)
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }
        )
    }

    // The connector's account is free text, which AppParameters' typed keys do not cover.
    private fun accountRow(context: Context, id: Int, label: Int, key: String, secret: Boolean) = EditTextRow(
        context, id, context.getString(label), secret,
        { _ -> AppParameters.preferences.getString(key, null) ?: "" },
        { _, text -> AppParameters.preferences.edit().putString(key, text).apply() }
    )

    private fun catalogs(): List<Catalog> = try {
        // A missing DataLayer also gives an empty list.
        DataLayer.instance?.catalogs()?.all() ?: emptyList()
    } catch (e: RuntimeException) {
        // No catalog downloaded yet: no catalog section.
        emptyList()
    }

    private fun version(): Version? = try {
        (DataLayer.instance?.get(DataLayer.DataType.VERSION) as VersionCache?)?.loadVersion()
    } catch (e: RuntimeException) {
        // Any RuntimeException while loading counts as no version, which leaves out the advanced
        // section.
        null
    }

    /**
     * versionName can be null, and an empty string is shown then.
     */
    private fun appVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
