/*
 * Marked @JvmField, so Java widgets read these as static fields holding the same arrays R holds.
 * The field View holds the TalrerelView array despite its name.
 */
package app.support

import com.talrerel.quadenix.android.optimumvariance.R

/**
 * The attribute arrays the app's widgets read from their layouts, by name; the widgets index
 * them by position (see the declare-styleable lists in res/values/attrs.xml).
 */
object AppStyleables {
    @JvmField val View: IntArray = R.styleable.TalrerelView
    @JvmField val TalrerelTextView: IntArray = R.styleable.TalrerelTextView
    @JvmField val DecimalEditText: IntArray = R.styleable.DecimalEditText
}
