/*
 * Provides a text view that fills placeholder tokens, can render HTML with clickable links, and
 * tints its background and compound drawables. Layout attributes are read once at construction
 * into flags that the later setText, setTextSize and tint setters consult. The text is set again
 * after the flags are known, so text passed in during construction also goes through replacement
 * and HTML handling. Compound drawables always pass through setCompoundDrawables, which applies
 * the stored drawable tint.
 */
package com.talrerel.quadenix.android.util.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import com.talrerel.quadenix.android.optimumvariance.R
import app.support.AppStyleables
import app.support.AppResources
import app.support.DisplayText
import app.support.InfoLinkSpan
import app.support.ViewUtils
import app.showcase.TintableView
import java.io.File

class TalrerelTextView : AppCompatTextView, TintableView {
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    applyAttributes(attrs)
  }

  constructor(context: Context) : super(context) {
    applyAttributes(null)
  }

  private fun applyAttributes(attrs: AttributeSet?) {
    ViewUtils.applyCommonAttributes(this, attrs)

    // Holds the replacement bit mask. With no attributes it is 0, which turns every placeholder
    // replacement off.
    var replacementFlag: Int
    if (attrs != null) {
      // The styleable is read by index: 0 is scaleTextSize, 1 is htmlEnabled and 2 is the
      // replacement mask.
      val typedArray = context.obtainStyledAttributes(attrs, AppStyleables.TalrerelTextView)
      htmlEnabled = typedArray.getBoolean(1, false)
      scaleTextSize = typedArray.getBoolean(0, false)
      replacementFlag = typedArray.getInt(2, 0)
      typedArray.recycle()
    } else {
      htmlEnabled = false
      scaleTextSize = false
      replacementFlag = 0
    }

    // Bit flags: 8 app name, 1 company, 2 site endpoint, 4 website link
    replaceAppName = replacementFlag and 8 == 8
    // A mask of 10 (8 + 2) sets replaceAppName and replaceSiteEndpoint and leaves the other two
    // false.
    replaceCompany = replacementFlag and 1 == 1
    replaceSiteEndpoint = replacementFlag and 2 == 2
    replaceWebsiteLink = replacementFlag and 4 == 4

    // Font loading is skipped in the layout editor. A null typeface keeps the one already set.
    if (!isInEditMode) {
      val defaultFont = resources.getString(R.string.font_general)
      val typeface = AppResources.getTypefaceFromAttributes(context, attrs, defaultFont)
      if (typeface != null) {
        this.setTypeface(typeface)
      }
    }

    // Runs the overridden setText again now that the flags are set, because text applied before
    // this point skipped replacement and HTML parsing.
    this.text = text
  }

  override fun matchesAttributes(attrs: AttributeSet?) = ViewUtils.isTintable(this)

  fun setCompoundDrawableResources(
    @DrawableRes start: Int,
    @DrawableRes top: Int,
    @DrawableRes end: Int,
    @DrawableRes bottom: Int
  ) {
    val startDrawable = ViewUtils.getDrawableCompat(context, start)
    val topDrawable = ViewUtils.getDrawableCompat(context, top)
    val endDrawable = ViewUtils.getDrawableCompat(context, end)
    val bottomDrawable = ViewUtils.getDrawableCompat(context, bottom)
    setCompoundDrawablesWithIntrinsicBounds(startDrawable, topDrawable, endDrawable, bottomDrawable)
  }

  override fun setBackground(background: Drawable?) {
    // Wraps every background in the stored backgroundTint, including backgrounds set before a tint
    // exists.
    super.setBackground(ViewUtils.tintedDrawable(background, backgroundTint, false))
  }

  override fun setBackgroundTint(tint: ColorStateList?) {
    backgroundTint = tint
    // A null tint is stored but does not refresh the current background, so the old tinted
    // background stays until the next setBackground.
    if (tint != null) ViewUtils.refreshBackground(this, background)
  }

  private var backgroundTint: ColorStateList? = null

  override fun setCompoundDrawables(
    start: Drawable?,
    top: Drawable?,
    end: Drawable?,
    bottom: Drawable?
  ) {
    val startTinted = ViewUtils.tintedDrawable(start, drawableTint, true)
    val topTinted = ViewUtils.tintedDrawable(top, drawableTint, true)
    val endTinted = ViewUtils.tintedDrawable(end, drawableTint, true)
    val bottomTinted = ViewUtils.tintedDrawable(bottom, drawableTint, true)
    // The tinted drawables are set by absolute side first, then again as relative ones. In
    // right-to-left layouts start and end are swapped. If the relative setter is missing, one
    // retry is made, and a second failure leaves only the absolute drawables.
    super.setCompoundDrawables(startTinted, topTinted, endTinted, bottomTinted)
    try {
      when (this.layoutDirection) {
        View.LAYOUT_DIRECTION_LTR -> {
          this.setCompoundDrawablesRelative(startTinted, topTinted, endTinted, bottomTinted)
        }
        View.LAYOUT_DIRECTION_RTL -> {
          this.setCompoundDrawablesRelative(endTinted, topTinted, startTinted, bottomTinted)
        }
        else -> {
          this.setCompoundDrawablesRelative(startTinted, topTinted, endTinted, bottomTinted)
        }
      }
    } catch (e: NoSuchMethodError) {
      try {
        this.setCompoundDrawablesRelative(startTinted, topTinted, endTinted, bottomTinted)
      } catch (oldOsE: NoSuchMethodError) {
        // Do nothing
      }
    }
  }

  /** Sets the tint for the compound drawables and reapplies them. */
  override fun setDrawableTint(tint: ColorStateList?) {
    drawableTint = tint
    // Reads the current left, top, right and bottom drawables and passes them back through
    // setCompoundDrawables so the new tint is applied to each.
    val drawables = compoundDrawables
    setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    refreshDrawableState()
  }

  private var drawableTint: ColorStateList? = null

  override fun setTopColor(tint: ColorStateList?) {
    if (tint != null) setTextColor(tint)
  }

  /** Sets the font of this TextView, falling back to the default typeface */
  fun setFont(asset: String?) {
    val tf = AppResources.getTypefaceFromAsset(context, asset)
    // An asset that yields no typeface falls back to Typeface.DEFAULT, unlike the File overload
    // below.
    if (tf != null) setTypeface(tf) else setTypeface(Typeface.DEFAULT)
  }

  /** Sets the font of this TextView from a font file */
  fun setFont(fontFile: File?) {
    val tf = AppResources.getTypefaceFromFile(fontFile)
    // A null or unreadable file leaves the current typeface unchanged.
    if (tf != null) setTypeface(tf)
  }

  /** If true, the text is parsed as HTML and its links are made clickable */
  var htmlEnabled = false

  override fun setText(text: CharSequence?, type: TextView.BufferType) {
    var newText = text
    if (text != null && !isInEditMode) {
      var newStr = text.toString()
      // The original CharSequence, spans included, is only swapped for the plain String when at
      // least one placeholder was actually replaced.
      var stringChanged = false

      if (replaceAppName) {
        if (newStr.contains(APPNAME_VARIABLE)) {
          newStr = newStr.replace(APPNAME_VARIABLE, resources.getString(R.string.app_name))
          stringChanged = true
        }
      }

      if (replaceCompany) {
        if (newStr.contains(COMPANY_VARIABLE)) {
          newStr =
              newStr.replace(COMPANY_VARIABLE, resources.getString(R.string.terms_of_use_company_name))
          stringChanged = true
        }
      }

      if (replaceSiteEndpoint) {
        if (newStr.contains(SITE_ENDPOINT_VARIABLE)) {
          newStr = newStr.replace(SITE_ENDPOINT_VARIABLE, "https://portal.example")
          stringChanged = true
        }
      }

      if (replaceWebsiteLink) {
        if (newStr.contains(WEBSITE_LINK_VARIABLE)) {
          newStr = newStr.replace(WEBSITE_LINK_VARIABLE, context.getString(R.string.about_website_link))
          stringChanged = true
        }
      }

      if (stringChanged) newText = newStr
    }

    // htmlEnabled is cleared while the HTML is built and restored at the end, so any setText
    // reached in between takes the plain path.
    if (newText != null && htmlEnabled) {
      // Avoid a wtf loop
      htmlEnabled = false
      val newString = DisplayText.newlinesToBreaks(newText.toString())
      val html = DisplayText.fromHtml(newString)
      val links = html.getSpans(0, html.length, URLSpan::class.java)
      val linked = SpannableString(html)

      // Linkify adds email links and drops the URL spans it found on linked. The spans read from
      // the HTML are therefore put back at their original offsets, which match because linked is a
      // copy of html.
      var hasLinks = Linkify.addLinks(linked, Linkify.EMAIL_ADDRESSES)

      // Re-apply the links that came from the HTML.
      if (!hasLinks && links.isNotEmpty()) hasLinks = true
      for (link in links) {
        val s = html.getSpanStart(link)
        val e = html.getSpanEnd(link)
        linked.setSpan(link, s, e, 0)
      }

      for (link in linked.getSpans(0, linked.length, URLSpan::class.java)) {
        if (link.url.contains("mailto:")) {
          val mail = link.url.removePrefix("mailto:")
          linked.setSpan(
              InfoLinkSpan(mail),
              linked.getSpanStart(link),
              linked.getSpanEnd(link),
              0)
          linked.removeSpan(link)
        }
      }

      super.setText(linked, type)
      if (hasLinks) {
        // Force links to work on click/drag
        isSaveEnabled = false
        movementMethod = LinkMovementMethod.getInstance()
      }
      htmlEnabled = true
    } else {
      super.setText(newText, type)
    }
  }

  /**
   * These four flags are set only from the layout mask in applyAttributes and read in setText.
   */
  private var replaceAppName = false
  private var replaceCompany = false
  private var replaceSiteEndpoint = false
  private var replaceWebsiteLink = false

  /** If true, TextView sizes will be in pixels instead of sp */
  var scaleTextSize: Boolean = false

  override fun setTextSize(size: Float) {
    // With scaleTextSize on, setTextSize(24f) gives 24 pixels instead of 24 sp.
    if (scaleTextSize) {
      super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    } else {
      super.setTextSize(size)
    }
  }

  companion object {
    /**
     * Bracketed tokens are replaced literally. The two unbracketed tokens match any text
     * containing those words.
     */
    const val APPNAME_VARIABLE = "[APPLICATION]"
    const val COMPANY_VARIABLE = "[COMPANY]"
    const val SITE_ENDPOINT_VARIABLE = "SITE_ENDPOINT"
    const val WEBSITE_LINK_VARIABLE = "WEBSITE_LINK"
  }
}
