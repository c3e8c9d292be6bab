/*
 * Turns the contact form into an email, but only once the fields validate. Each non-blank field is
 * saved to app parameters and appended as a line. The text is then passed to EmailSender with the
 * picked photos attached, and a failed validation sends nothing.
 */
package app.catalog.handlers

import android.widget.EditText
import app.secure.prefs.AppParameters
import app.support.EmailSender
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.activities.fragments.catalog.CatalogContactFormFragment
import com.talrerel.quadenix.android.optimumvariance.R
import java.io.File

class ContactEmailSender @JvmOverloads constructor(private val fragment: CatalogContactFormFragment) : (CatalogContactFormFragment.ContactFormViewHolder) -> Unit {
  override fun invoke(holder: CatalogContactFormFragment.ContactFormViewHolder) {
    // When validateFields returns false, no parameter is written and no email is composed.
    if (CatalogContactFormFragment.Companion.validateFields(fragment, holder)) {
      val builder = StringBuilder()

      // Each block reads the field text and drops null or blank values. It stores the value under
      // its own key, then appends zzds.J of the resource, a space, the value and a newline. For
      // example, the value abc ends its line as " abc\n", and an empty field adds no line at all.
      holder.companyEditText.let { input: EditText ->
        input.text?.toString()
            ?.takeUnless { it.isNullOrBlank() }
            ?.let { company: String ->
              AppParameters.setString(holder.context, "LAST_COMPANY", company)
              builder.append(zzds.J(zzds.d0(holder, R.string.company)) + " " + company + "\n")
            }
      }

      holder.firstNameEditText.let { input: EditText ->
        input.text?.toString()
            ?.takeUnless { it.isNullOrBlank() }
            ?.let { firstName: String ->
              AppParameters.setString(holder.context, "LAST_FIRST_NAME", firstName)
              builder.append(zzds.J(zzds.d0(holder, R.string.firstname)) + " " + firstName + "\n")
            }
      }

      holder.lastNameEditText.let { input: EditText ->
        input.text?.toString()
            ?.takeUnless { it.isNullOrBlank() }
            ?.let { lastName: String ->
              AppParameters.setString(holder.context, "LAST_LAST_NAME", lastName)
              builder.append(zzds.J(zzds.d0(holder, R.string.name)) + " " + lastName + "\n")
            }
      }

      holder.emailEditText.let { input: EditText ->
        input.text?.toString()
            ?.takeUnless { it.isNullOrBlank() }
            ?.let { email: String ->
              AppParameters.setString(holder.context, "LAST_EMAIL", email)
              builder.append(zzds.J(zzds.d0(holder, R.string.email)) + " " + email + "\n")
            }
      }

      holder.streetEditText.let { input: EditText ->
        input.text?.toString()
            ?.takeUnless { it.isNullOrBlank() }
            ?.let { street: String ->
              AppParameters.setString(holder.context, "LAST_ADDRESS_STREET", street)
              builder.append(zzds.J(zzds.d0(holder, R.string.street)) + " " + street + "\n")
            }
      }

      holder.zipcodeEditText.let { input: EditText ->
        input.text?.toString()
            ?.takeUnless { it.isNullOrBlank() }
            ?.let { zip: String ->
              AppParameters.setString(holder.context, "LAST_ADDRESS_ZIPCODE", zip)
              builder.append(zzds.J(zzds.d0(holder, R.string.postal_code)) + " " + zip + "\n")
            }
      }

      holder.cityEditText.let { input: EditText ->
        input.text?.toString()
            ?.takeUnless { it.isNullOrBlank() }
            ?.let { city: String ->
              AppParameters.setString(holder.context, "LAST_ADDRESS_CITY", city)
              builder.append(zzds.J(zzds.d0(holder, R.string.city)) + " " + city + "\n")
            }
      }

      // Unlike the fields above, the wish text is only appended and is never stored in app
      // parameters.
      holder.wishEditText.let { input: EditText ->
        input.text?.toString()
            ?.takeUnless { it.isNullOrBlank() }
            ?.let { wish: String ->
              builder.append(zzds.J(zzds.d0(holder, R.string.specify_wish)) + " " + wish + "\n")
            }
      }

      // Cleared photo slots hold null, and mapNotNull drops them along with any Uri that has no
      // path. Each remaining path becomes a File attachment, and the recipient comes from the
      // sender_email_default_address resource.
      EmailSender.composeEmail(
          fragment.requireContext(),
          text = builder.toString(),
          email = zzds.d0(holder, R.string.sender_email_default_address),
          attachments = fragment.photoUris
            .mapNotNull { it?.path }
            .map(::File))
    }
  }
}
