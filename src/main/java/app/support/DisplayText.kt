/*
 * Builds display strings and spans for the UI. Category and catalog labels both go through
 * shortLabel, which takes the length limit from a resource; newlinesToBreaks and fromHtml turn
 * plain text into HTML breaks and then into styled text; ColoredSpan gives clickable spans a fixed
 * color.
 */
package app.support

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.server.Catalog
import com.talrerel.quadenix.core.model.objects.server.Category
import java.util.regex.Pattern

object DisplayText {
    fun categoryLabel(context: Context, category: Category): String {
        return shortLabel(
            context,
            category.name,
            category.shortName
        )
    }

    fun catalogLabel(context: Context, catalog: Catalog): String {
        return shortLabel(
            context,
            catalog.name,
            catalog.shortName
        )
    }

    /**
     * An explicit shortName wins. Otherwise a long name is cut. For example, with a limit of 10,
     * "Living Room Sets" becomes "Living" (space at 6) and "Wardrobesystems" becomes "Wardrobesy".
     * A null or empty name gives "".
     */
    fun shortLabel(context: Context, name: String?, shortName: String?): String {
        if (shortName != null && shortName.isNotEmpty()) {
            return shortName
        }
        if (name == null || name.isEmpty()) {
            return ""
        }
        val maxChars = context.resources.getInteger(R.integer.short_name_max_length)
        var possibleShortName = name
        if (possibleShortName.length > maxChars) {
            // Cut at the first space when it falls within the limit, otherwise at the limit
            val spaceIndex = possibleShortName.indexOf(" ")
            possibleShortName = if (spaceIndex in 1..maxChars) {
                possibleShortName.substring(0, spaceIndex)
            } else {
                possibleShortName.substring(0, Math.min(maxChars, possibleShortName.length))
            }
        }
        return possibleShortName
    }

    fun newlinesToBreaks(original: String): String {
        // The two-character sequence backslash-n is checked first. When it is present, real
        // newline characters in the same string are left unchanged.
        return if (original.contains("\\n")) {
            Pattern.compile("\\\\n").matcher(original).replaceAll("<br/>")
        } else if (original.contains("\n")) {
            Pattern.compile("\n").matcher(original).replaceAll("<br/>")
        } else {
            original
        }
    }

    fun fromHtml(source: String?): Spanned {
        // API 24 and up takes a flags argument; 0 is the legacy mode.
        return if (Build.VERSION.SDK_INT >= 24) {
            Html.fromHtml(source, 0)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(source)
        }
    }

    abstract class ColoredSpan(private val color: Int): ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            // super applies the default link styling, then the text color is replaced. Any other
            // styling set by super stays.
            super.updateDrawState(ds)
            ds.color = color
        }
    }
}
