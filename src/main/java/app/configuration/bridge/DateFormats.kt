package app.configuration.bridge

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each call creates a new SimpleDateFormat (the database's in Locale.US, the shown ones in the
 * default locale), so no formatter is shared between threads.
 */
object DateFormats {

    fun formatDbDate(date: Date?): String {
        return if (date == null) "" else SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.US
        ).format(date)
    }

    /**
     * A null date gives an empty string instead of being passed to the formatter.
     */
    fun formatLongDate(date: Date?): String {
        return if (date == null) "" else SimpleDateFormat(
            "E dd MMM yyyy, HH:mm",
            Locale.getDefault()
        ).format(date)
    }

    fun formatShortDate(date: Date?): String {
        return if (date == null) "" else SimpleDateFormat("dd/MM/yy", Locale.getDefault()).format(date)
    }

    fun parseDbDate(dbDate: String?): Date {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dbDate)
    }
}
