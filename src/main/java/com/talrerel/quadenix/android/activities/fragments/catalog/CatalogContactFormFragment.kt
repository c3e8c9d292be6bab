/*
 * Shows a catalog contact form: its text fields are prefilled from saved parameters, a validate
 * button is wired to a submit handler, and up to four photos can be attached. onAttach must run
 * first, because it resolves the lateinit catalogController; onCreateView then inflates the layout
 * and wires every view through the ContactFormViewHolder. Photo state lives in photoUris, indexed
 * by slot, and the remove buttons clear it. The companion object exposes the private submitForm
 * and isFormValid to the click handlers, so the validation and sending logic stays in this class.
 */
package com.talrerel.quadenix.android.activities.fragments.catalog

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.catalog.handlers.ContactEmailSender
import app.catalog.handlers.ContactFormHost
import app.catalog.handlers.ContactFormSubmitClick
import app.catalog.handlers.ContactPhotoPickClick
import com.google.android.material.textfield.TextInputLayout
import app.secure.prefs.AppParameters
import com.talrerel.quadenix.android.activities.fragments.BaseFragment
import app.showcase.BaseViewHolder
import app.search.panel.catalog.CatalogController
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.TalrerelButton
import com.talrerel.quadenix.android.util.views.TalrerelEditText
import com.talrerel.quadenix.android.util.views.TalrerelImageButton
import com.talrerel.quadenix.android.util.views.TalrerelImageView
import com.talrerel.quadenix.android.util.views.TalrerelTextView

class CatalogContactFormFragment : BaseFragment<CatalogContactFormFragment.ContactFormViewHolder>() {
    /**
     * Set only in onAttach; reading it before attach throws, since it is lateinit.
     */
    lateinit var catalogController: CatalogController
    /**
     * One entry per photo slot, indexes 0 to 3 matching bindPhotoSlot's index argument; null means
     * the slot holds no photo.
     */
    val photoUris = arrayOfNulls<Uri?>(4)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Looks up the screen for the targeted controller and casts it; a screen of another type
        // fails the cast and stops the attach.
        catalogController = getController().findScreen(getTargetedController()) as CatalogController
            ?: throw ClassCastException("${activity!!.localClassName} must implement CatalogController")
    }

    override fun createContentHolder(view: View): ContactFormViewHolder =
        ContactFormViewHolder(view)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated before withContentHolder so the holder's views exist when the block below
        // configures them.
        val view = inflateView(inflater, container, savedInstanceState, R.layout.fragment_catalog_contact_form)
        withContentHolder<ContactFormViewHolder> {
            validateButton.text = getString(R.string.validate)
            // The handler gets a ContactFormHost around this fragment rather than the fragment
            // itself.
            validateButton.setOnClickListener(ContactFormSubmitClick(ContactFormHost(this@CatalogContactFormFragment)))

            companyLayout.hint = getString(R.string.company)
            // Each field is refilled with the last value saved under its key, so a returning user
            // need not retype details.
            companyEditText.setText(AppParameters.getString(context, "LAST_COMPANY"))
            // A trailing "*" marks a mandatory field; these are exactly the four fields
            // isFormValid checks: first name, last name, email and wish.
            firstNameLayout.hint = getString(R.string.firstname) + "*"
            firstNameEditText.setText(AppParameters.getString(context, "LAST_FIRST_NAME"))
            lastNameLayout.hint = getString(R.string.name) + "*"
            lastNameEditText.setText(AppParameters.getString(context, "LAST_LAST_NAME"))
            emailLayout.hint = getString(R.string.email) + "*"
            emailEditText.setText(AppParameters.getString(context, "LAST_EMAIL"))

            streetLayout.hint = getString(R.string.street)
            streetEditText.setText(AppParameters.getString(context, "LAST_ADDRESS_STREET"))
            zipcodeLayout.hint = getString(R.string.postal_code)
            zipcodeEditText.setText(AppParameters.getString(context, "LAST_ADDRESS_ZIPCODE"))
            cityLayout.hint = getString(R.string.city)
            cityEditText.setText(AppParameters.getString(context, "LAST_ADDRESS_CITY"))

            // The wish field gets a hint but no saved value, so it always starts empty.
            wishLayout.hint = getString(R.string.specify_wish) + "*"
            addPhotosTitle.text = getString(R.string.add_photos)

            // Slot numbers in view names start at 1, indexes into photoUris start at 0: photo 3
            // uses index 2.
            bindPhotoSlot(addPhoto1Button, removePhoto1Button, photo1View, 0)
            bindPhotoSlot(addPhoto2Button, removePhoto2Button, photo2View, 1)
            bindPhotoSlot(addPhoto3Button, removePhoto3Button, photo3View, 2)
            bindPhotoSlot(addPhoto4Button, removePhoto4Button, photo4View, 3)
        }
        return view
    }

    private fun bindPhotoSlot(
        addButton: TalrerelImageButton,
        removeButton: TalrerelImageButton,
        imageView: TalrerelImageView,
        index: Int
    ) {
        // The picker handler receives the slot index plus the image and remove views it may need
        // to show.
        addButton.setOnClickListener(ContactPhotoPickClick(this, index, imageView, removeButton))
        removeButton.setOnClickListener {
            // Clearing the entry and hiding both views keeps the slot state and its display in
            // step. The add button stays visible, so the slot can be filled again.
            photoUris[index] = null
            imageView.visibility = View.GONE
            removeButton.visibility = View.GONE
        }
    }

    /**
     * isFormValid shows or clears the error on each mandatory field; the form is mailed only when
     * it is valid.
     */
    private fun submitForm() {
        runOnView(ContactEmailSender(this))
    }

    // Marks every empty mandatory field with an error; valid only when none is empty
    private fun isFormValid(holder: ContactFormViewHolder): Boolean {
        // Set only by the first-name branch; later fields can turn it false but never back to
        // true. Example: first name blank, all else filled gives false, and the three other errors
        // are cleared.
        var valid: Boolean
        if (holder.firstNameEditText.text.isNullOrBlank()) {
            holder.firstNameLayout.error = holder.getString(R.string.sentence_warning_empty_fname)
            valid = false
        } else {
            holder.firstNameLayout.error = null
            valid = true
        }
        // Each check runs even after an earlier failure, so every empty mandatory field shows its
        // error at once.
        if (holder.lastNameEditText.text.isNullOrBlank()) {
            holder.lastNameLayout.error = holder.getString(R.string.sentence_warning_empty_lname)
            valid = false
        } else {
            holder.lastNameLayout.error = null
        }
        if (holder.emailEditText.text.isNullOrBlank()) {
            // Only blankness is tested here; any non-blank text clears the email error.
            holder.emailLayout.error = holder.getString(R.string.error_bad_email)
            valid = false
        } else {
            holder.emailLayout.error = null
        }
        if (holder.wishEditText.text.isNullOrBlank()) {
            holder.wishLayout.error = holder.getString(R.string.sentence_warning_empty_wish)
            // Returning early is safe only because the wish check is last, after every other
            // field's error has been updated.
            return false
        }
        // Reached only with a filled wish, so the result is whatever the three name and email
        // checks left in valid.
        holder.wishLayout.error = null
        return valid
    }

    /**
     * Maps each view ID in fragment_catalog_contact_form to a typed property. Each of the four
     * photo slots has an image, an add button and a remove button, and each text field has a
     * layout for hint and error plus an edit text for the value.
     */
    class ContactFormViewHolder(view: View) : BaseViewHolder(view) {
        val validateButton by lazyView<TalrerelButton>(R.id.catalog_contact_form_validate)

        val addPhotosTitle by lazyView<TalrerelTextView>(R.id.catalog_contact_form_add_photos_title)
        val photo1View by lazyView<TalrerelImageView>(R.id.catalog_contact_form_photo_1)
        val addPhoto1Button by lazyView<TalrerelImageButton>(R.id.catalog_contact_form_add_photo_1)
        val removePhoto1Button by lazyView<TalrerelImageButton>(R.id.catalog_contact_form_remove_photo_1)
        val photo2View by lazyView<TalrerelImageView>(R.id.catalog_contact_form_photo_2)
        val addPhoto2Button by lazyView<TalrerelImageButton>(R.id.catalog_contact_form_add_photo_2)
        val removePhoto2Button by lazyView<TalrerelImageButton>(R.id.catalog_contact_form_remove_photo_2)
        val photo3View by lazyView<TalrerelImageView>(R.id.catalog_contact_form_photo_3)
        val addPhoto3Button by lazyView<TalrerelImageButton>(R.id.catalog_contact_form_add_photo_3)
        val removePhoto3Button by lazyView<TalrerelImageButton>(R.id.catalog_contact_form_remove_photo_3)
        val photo4View by lazyView<TalrerelImageView>(R.id.catalog_contact_form_photo_4)
        val addPhoto4Button by lazyView<TalrerelImageButton>(R.id.catalog_contact_form_add_photo_4)
        val removePhoto4Button by lazyView<TalrerelImageButton>(R.id.catalog_contact_form_remove_photo_4)

        /**
         * Layout properties carry the hint and error, and the paired edit text carries the value
         * that is read and prefilled.
         */
        val companyLayout by lazyView<TextInputLayout>(R.id.catalog_contact_form_company)
        val companyEditText by lazyView<TalrerelEditText>(R.id.catalog_contact_form_company_edit_text)
        val firstNameLayout by lazyView<TextInputLayout>(R.id.catalog_contact_form_first_name)
        val firstNameEditText by lazyView<TalrerelEditText>(R.id.catalog_contact_form_first_name_edit_text)
        val lastNameLayout by lazyView<TextInputLayout>(R.id.catalog_contact_form_last_name)
        val lastNameEditText by lazyView<TalrerelEditText>(R.id.catalog_contact_form_last_name_edit_text)
        val emailLayout by lazyView<TextInputLayout>(R.id.catalog_contact_form_email)
        val emailEditText by lazyView<TalrerelEditText>(R.id.catalog_contact_form_email_edit_text)
        val streetLayout by lazyView<TextInputLayout>(R.id.catalog_contact_form_street)
        val streetEditText by lazyView<TalrerelEditText>(R.id.catalog_contact_form_street_edit_text)
        val zipcodeLayout by lazyView<TextInputLayout>(R.id.catalog_contact_form_zipcode)
        val zipcodeEditText by lazyView<TalrerelEditText>(R.id.catalog_contact_form_zipcode_edit_text)
        val cityLayout by lazyView<TextInputLayout>(R.id.catalog_contact_form_city)
        val cityEditText by lazyView<TalrerelEditText>(R.id.catalog_contact_form_city_edit_text)
        val wishLayout by lazyView<TextInputLayout>(R.id.catalog_contact_form_wish)
        val wishEditText by lazyView<TalrerelEditText>(R.id.catalog_contact_form_wish_edit_text)
    }

    // For the contact form's handlers (app.catalog.handlers).
    companion object {
        /** Submits [fragment]'s form (the validate button's click). */
        fun bindForm(fragment: CatalogContactFormFragment) = fragment.submitForm()

        /** Whether [holder]'s mandatory fields are filled; marks each empty one with its error. */
        fun validateFields(fragment: CatalogContactFormFragment, holder: ContactFormViewHolder): Boolean =
            fragment.isFormValid(holder)
    }
}
