package app.catalog.handlers

import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment

/**
 * What the contact form's validate button holds ([ContactFormSubmitClick]): the form it submits.
 */
class ContactFormHost(val outer: CatalogContactFormFragment)
