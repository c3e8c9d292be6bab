/*
 * Groups stateless helpers that Java callers reach as static methods through @JvmStatic. Several
 * build on each other: b0, d0 and c0 find a context and call a0, x fills in w's defaults, and h0
 * applies g0 and then sets the orientation. o0 rebuilds a side table in one pass over a query. t0
 * returns an open cursor that its caller owns. p0 decides on the terms dialog from the stored
 * crash-reporting choice.
 */
package com.google.android.gms.internal.measurement

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.core.DatabaseSession
import app.data.db.DbCursor
import app.database.query.ContentValueMaps
import app.database.query.QueryBuilder
import app.database.query.TableBatch
import app.database.query.TypedCursor
import app.dialogs.TermsOfUseDialog
import app.secure.prefs.AppParameters
import app.showcase.BaseViewHolder
import app.support.InputCallback
import app.support.RangeFocusListener
import app.text.util.PhotoStyle
import com.talrerel.quadenix.android.optimumvariance.R
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.talrerel.quadenix.core.model.objects.server.Category
import com.talrerel.quadenix.core.model.objects.server.Furniture
import org.apache.commons.io.FilenameUtils
import java.io.File
import java.util.Locale

/**
 * The app's own small helpers, gathered in one object that sits in this package under this name
 * (it is not Google's measurement class): string lookups, labels,
 * snackbars, file names, crash-log lines, CSV lines and photo loading by [PhotoStyle].
 */
object zzds {

    /**
     * Log tag used by N and r0; r0 also checks it with isLoggable.
     */
    private const val TAG = "zzds"

    /** Error tint of the snackbars that report a problem. */
    @ColorInt
    private const val ERROR_BACKGROUND = 0xFFB00020.toInt()

    // region Strings

    /** String [id] of [context], formatted with [formatArgs] when any are given. */
    @JvmStatic
    fun a0(context: Context, @StringRes id: Int, vararg formatArgs: Any?): String =
        if (formatArgs.isEmpty()) context.getString(id) else context.getString(id, *formatArgs)

    /** String [id] read through the fragment's context. */
    @JvmStatic
    fun b0(fragment: Fragment, @StringRes id: Int, vararg formatArgs: Any?): String =
        a0(fragment.requireContext(), id, *formatArgs)

    /** String [id] read through the holder's context. */
    @JvmStatic
    internal fun d0(holder: BaseViewHolder, @StringRes id: Int, vararg formatArgs: Any?): String =
        a0(holder.context, id, *formatArgs)

    /**
     * A label followed by its colon, as written before a value ("Hauteur :", "Height:"): French
     * puts a space before the colon, other languages do not.
     */
    @JvmStatic
    fun J(label: String): String =
        if (Locale.getDefault().language == Locale.FRENCH.language) "$label :" else "$label:"

    // endregion

    // region Files and links

    /** A local file path as a URI that image loaders and intents accept (file://...). */
    @JvmStatic
    fun Y(path: String): String = Uri.fromFile(File(path)).toString()

    /** Extension of a file name or path, without the dot; "" when it has none. */
    @JvmStatic
    fun Z(path: String): String = FilenameUtils.getExtension(path)

    /** Last segment of a URL or path ("a/b/photo.jpg?v=2" gives "photo.jpg"); "" for null. */
    @JvmStatic
    fun l0(url: String?): String {
        if (url == null) return ""
        // Query and fragment are not part of the file name.
        val end = url.indexOfAny(charArrayOf('?', '#')).let { if (it < 0) url.length else it }
        return FilenameUtils.getName(url.substring(0, end))
    }

    /**
     * [name] made safe as a file name: path separators, characters file systems refuse and
     * control characters become '_'.
     */
    @JvmStatic
    fun u0(name: String): String = name.replace(Regex("[\\\\/:*?\"<>|\\p{Cntrl}]"), "_")

    /** True for a well-formed web address that a browser can open. */
    @JvmStatic
    fun i0(url: String?): Boolean =
        !url.isNullOrBlank() && Patterns.WEB_URL.matcher(url).matches()

    // endregion

    // region Logs and exports

    /** Adds a framed headline to crash-report [lines]. */
    @JvmStatic
    fun u(lines: MutableList<String>, title: String) {
        // The caller owns the list and writes it out; these helpers only append to it.
        lines.add("==== $title ====")
    }

    /** Adds a section title to crash-report [lines]; the section's lines follow it. */
    @JvmStatic
    fun v(lines: MutableList<String>, title: String) {
        // Always puts a space before the colon, whatever the locale, unlike J.
        lines.add("$title :")
    }

    /**
     * One CSV line (RFC 4180) ending with a line break: a null cell is empty, and a cell holding a
     * comma, quote or line break is quoted with its quotes doubled.
     */
    @JvmStatic
    fun L(cells: List<String?>): String =
        cells.joinToString(",", postfix = "\n") { cell ->
            val text = cell ?: ""
            // A carriage return also triggers quoting. Example: cells "a,b", null and say "hi"
            // give "a,b" in quotes, an empty cell, and the third cell quoted with each inner quote
            // doubled, followed by a line break. An empty list gives just "\n".
            if (text.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
                "\"" + text.replace("\"", "\"\"") + "\""
            } else {
                text
            }
        }

    /** Logs a failure of a flow; the caller then hands it to its own error handler. */
    @JvmStatic
    fun N(t: Throwable) {
        // Only logs: it neither rethrows nor reports the failure anywhere else.
        Log.e(TAG, "Flow failed", t)
    }

    // endregion

    /** Orders two values that may be null, null first. */
    @JvmStatic
    fun <T : Comparable<*>> M(a: T?, b: T?): Int = compareValues(a, b)

    // region Views

    /**
     * Shows [text] in a snackbar over the activity's content for [duration] (a Snackbar length
     * constant), with an optional action; [isError] gives it the error tint.
     */
    @JvmStatic
    @JvmOverloads
    fun T(
        activity: Activity,
        text: CharSequence,
        duration: Int = Snackbar.LENGTH_LONG,
        actionText: CharSequence? = null,
        action: (() -> Unit)? = null,
        isError: Boolean = false,
    ) {
        // android.R.id.content is the activity's content frame, so the snackbar spans the whole
        // screen.
        val snackbar = Snackbar.make(activity.findViewById(android.R.id.content), text, duration)
        // The action button is added only when both the label and the callback are given; either
        // one alone adds nothing.
        if (actionText != null && action != null) {
            snackbar.setAction(actionText) { action() }
        }
        if (isError) {
            // Only the background changes; the text and action colours stay as the theme sets
            // them.
            snackbar.view.setBackgroundColor(ERROR_BACKGROUND)
        }
        snackbar.show()
    }

    /**
     * Focus change of a number field held in a range: [range] clamps the value when focus
     * leaves, and [callback] hears whether the field is being edited (its validator shown while it
     * has the focus, as the cart's rows bind it).
     */
    @JvmStatic
    fun j0(range: RangeFocusListener, callback: InputCallback, view: View, hasFocus: Boolean) {
        // The range runs first, so the value is already clamped when the callback hears that
        // editing ended (hasFocus false).
        range.onFocusChange(view, hasFocus)
        callback.onValidChanged(hasFocus)
    }

    /**
     * Editor action of a number field: "done" drops the focus (so the field's focus listener
     * checks the value) and hides the keyboard. Returns true when the action was handled.
     */
    @JvmStatic
    fun k0(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Covers keyboards that send Enter as a key event rather than an IME action. Only
        // ACTION_DOWN counts, so the matching up event is not handled a second time.
        val isEnter = event != null && event.keyCode == KeyEvent.KEYCODE_ENTER &&
            event.action == KeyEvent.ACTION_DOWN
        if (actionId != EditorInfo.IME_ACTION_DONE && !isEnter) return false
        // The input manager is cast as nullable, so if the service is missing, hiding the keyboard
        // is skipped while the focus is still cleared.
        view.clearFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
        // Returning true consumes the event, so no other handler of the editor action runs.
        return true
    }

    // endregion

    // region Data

    /**
     * Traces a furniture just read with the category it was read under, when the query was made
     * for categories; the category is missing from [categoriesById] otherwise.
     */
    @JvmStatic
    fun r0(furniture: Furniture, categoriesById: Map<Long, Category>) {
        // An empty map skips logging before isLoggable is even asked. isLoggable keeps the line
        // off unless DEBUG is enabled for the tag. A furniture without a parent logs null as its
        // category.
        if (categoriesById.isNotEmpty() && Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "Read $furniture in category ${furniture.parent?.name}")
        }
    }

    // endregion

    // region Catalog cache

    /**
     * Refills [searchTable] from [column] of [table] in [database]: one (_id, value) row per value
     * of the '|'-joined column, so a search on one choice is an equality on the side table.
     */
    @JvmStatic
    fun o0(database: DatabaseSession, table: String, searchTable: String, column: String) {
        // Deletes every row (null condition), so the side table reflects only the current column
        // values. Deletion and insertion are separate calls, so in between the table is empty.
        database.deleteRows(searchTable, null)
        val rows = ArrayList<ContentValueMaps>()
        val query = QueryBuilder(100)
            .selectColumns(table, false, "_id", column)
            .fromTables(table)
            .whereNotNull(table, column)
        database.queryRows(query.toString(), TypedCursor.ColumnType.LONG, TypedCursor.ColumnType.STRING).use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLongOrZero(0)
                // Example: id 7 with "oak|walnut||" splits into "oak", "walnut", "" and "". That
                // gives rows (7, "oak") and (7, "walnut"); the empty pieces from doubled or
                // trailing bars are skipped.
                for (value in cursor.getStringOrEmpty(1).split('|')) {
                    if (value.isEmpty()) continue
                    rows.add(ContentValueMaps().apply {
                        putLong("_id", id)
                        putString(column, value)
                    })
                }
            }
        }
        // Insert runs only when there is something to insert, and all rows go in as one batch. A
        // column that is null or empty everywhere leaves the side table empty.
        if (rows.isNotEmpty()) database.insertRows(listOf(TableBatch(searchTable, rows)))
    }

    /**
     * The override rows of [table] set on the objects [ids] of type [name], every column in table
     * order (see ConfigTargetTableSchema).
     */
    @JvmStatic
    fun t0(database: DatabaseSession, table: String, name: String, ids: Set<Long>): DbCursor {
        val query = QueryBuilder(200)
            .selectColumns(table, true)
            .fromTables(table)
            .addCondition(table, "object_type", QueryBuilder.ComparisonOperator.EQUAL, "?")
            .whereInArgs(table, "object_id", ids.size)
        // The arguments list name first and then each id as a string, matching the order of the
        // object_type condition and the object_id list. The eight column types follow the table's
        // columns in order, so adding a column to the table means adding its type here.
        return database.queryRows(
            query.toString(),
            (listOf(name) + ids.map { it.toString() }).toTypedArray(),
            TypedCursor.ColumnType.LONG, TypedCursor.ColumnType.LONG, TypedCursor.ColumnType.STRING,
            TypedCursor.ColumnType.LONG, TypedCursor.ColumnType.STRING, TypedCursor.ColumnType.STRING,
            TypedCursor.ColumnType.STRING, TypedCursor.ColumnType.INT
        )
    }
    // endregion

    // region Photos

    /**
     * Fresh Glide options for photos shown in [style]: fit-center keeps the whole photo,
     * center-crop fills the view; PARENT_POLICY (no style of its own) adds no transformation.
     * Callers add size, placeholders and error drawables on top.
     */
    @JvmStatic
    fun e0(style: PhotoStyle): RequestOptions = when (style) {
        // Each call builds new options, so a caller adding to them affects no other request.
        PhotoStyle.FIT_CENTER -> RequestOptions().fitCenter()
        PhotoStyle.CENTER_CROP -> RequestOptions().centerCrop()
        PhotoStyle.PARENT_POLICY -> RequestOptions()
    }

    /**
     * Prepares [view] to show the photo that [request] loads in [style], and returns the request
     * for the view to start: the view's scale type follows the style, or stretches the photo
     * over the whole view when [stretch] is set (its aspect not kept). A non-zero
     * [backgroundColor] fills what a fitted photo leaves uncovered.
     */
    @JvmStatic
    fun <T> w(
        request: RequestBuilder<T>,
        view: ImageView,
        style: PhotoStyle,
        stretch: Boolean,
        @ColorInt backgroundColor: Int,
    ): RequestBuilder<T> {
        // stretch takes precedence over style. FIT_CENTER and PARENT_POLICY both lead to
        // FIT_CENTER here, and only CENTER_CROP crops.
        view.scaleType = when {
            stretch -> ImageView.ScaleType.FIT_XY
            style == PhotoStyle.CENTER_CROP -> ImageView.ScaleType.CENTER_CROP
            else -> ImageView.ScaleType.FIT_CENTER
        }
        // 0 leaves the view's own background, which the callers set or clear themselves.
        if (backgroundColor != 0) {
            view.setBackgroundColor(backgroundColor)
        }
        // Nothing is added to the request; only the view is prepared.
        return request
    }

    /** [w] with its defaults: aspect kept, no background colour. */
    @JvmStatic
    @JvmOverloads
    fun <T> x(
        request: RequestBuilder<T>,
        view: ImageView,
        style: PhotoStyle,
        stretch: Boolean = false,
        @ColorInt backgroundColor: Int = 0,
    ): RequestBuilder<T> = w(request, view, style, stretch, backgroundColor)

    // endregion

    // region Activities (added by the splash part)

    /**
     * Gives [activity] its theme; called before super.onCreate, since the theme must be set
     * before the window is created. An [overlay] screen, shown over the previous one and closed
     * by a tap outside it, gets a translucent window.
     */
    @JvmStatic
    @JvmOverloads
    fun g0(activity: Activity, overlay: Boolean = false) {
        // @JvmOverloads gives Java callers a one-argument form in which overlay is false.
        activity.setTheme(if (overlay) R.style.AppTheme_Overlay else R.style.AppTheme)
    }

    // endregion

    // region Splash screen (added by w4model)

    /**
     * Whether the splash screen offers its offline switch (download everything for offline use),
     * as the app's `splashscreen_display_offline_switch` flag says; [defaultValue] when the
     * resources hold no such flag.
     */
    @JvmStatic
    fun U(resources: android.content.res.Resources, defaultValue: Boolean): Boolean =
        try {
            // Only a missing resource falls back to defaultValue, because just that exception is
            // caught.
            resources.getBoolean(R.bool.splashscreen_display_offline_switch)
        } catch (e: android.content.res.Resources.NotFoundException) {
            defaultValue
        }

    /**
     * Shows the terms of use (tagged `TERMS_OF_USE_DIALOG`, [listener] told of its confirm) while
     * the user has not confirmed them yet, that is while no crash-report choice is stored; with
     * [forceEnable] both switches start on. Returns whether the dialog is shown.
     */
    @JvmStatic
    fun p0(
        activity: Activity,
        manager: FragmentManager,
        listener: (DialogInterface, Int) -> Unit,
        forceEnable: Boolean
    ): Boolean {
        // Whether the key is present, not its value, decides. Once any choice is stored, even off,
        // the dialog is not shown again.
        if (AppParameters.preferences.contains("CRASH_REPORTING_STATE")) return false
        // A dialog already in the manager under the tag is reused rather than shown a second time.
        // Either way, the listener is assigned again below, so the current caller hears the
        // confirm.
        val dialog = manager.findFragmentByTag("TERMS_OF_USE_DIALOG") as TermsOfUseDialog?
            ?: TermsOfUseDialog().also {
                it.arguments = bundleOf(
                    "ForceEnable" to forceEnable,
                    "PositiveTextKey" to a0(activity, R.string.ok),
                    "CancelButtonKey" to false
                )
                // Not cancelable, so back or an outside tap cannot dismiss it without a choice.
                it.isCancelable = false
                it.show(manager, "TERMS_OF_USE_DIALOG")
            }
        dialog.positiveListener = listener
        return true
    }

    // endregion

    // region Catalog screen (added by w5catalog)
    /** The string [id] in the activity [controller] is bound to. */
    @JvmStatic
    fun c0(controller: app.cart.controller.BaseController, @StringRes id: Int): String =
        a0(controller.getContext(), id)
    // endregion

    // region Catalog category grid (added by w6grid)
    /**
     * The photo style of [category]'s pictures in [catalog]'s grids: the category's own style, or
     * [app.text.util.PhotoStyle.PARENT_POLICY] (the catalog's style, which the adapter looks up)
     * when it has none or is the catalog's top level.
     */
    @JvmStatic
    fun n0(
        catalog: com.talrerel.quadenix.core.model.objects.server.Catalog,
        category: com.talrerel.quadenix.core.model.objects.server.Category?
    ): PhotoStyle = category?.photoStyle ?: PhotoStyle.PARENT_POLICY
    // endregion

    // region Web screens (added by w10cart)

    /**
     * [g0] (the app's theme, or its overlay form when [overlay]) for an activity that also keeps
     * the [orientation] it asks for (an `ActivityInfo.SCREEN_ORIENTATION_*` value).
     */
    @JvmStatic
    fun h0(activity: Activity, overlay: Boolean, orientation: Int) {
        // Theme first, then orientation; both happen on the caller's timing, before
        // super.onCreate, as g0 requires.
        g0(activity, overlay)
        activity.requestedOrientation = orientation
    }

    // endregion
}
