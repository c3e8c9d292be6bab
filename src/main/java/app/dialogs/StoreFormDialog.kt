/*
 * Builds a non-cancelable form dialog whose rows (store chooser, store and manager names, project,
 * room surface, name, email, phone, address) each appear only when a boolean resource enables
 * them, then validates and persists the entries when the user confirms. configureBuilder inflates
 * each enabled row into a vertical container inside a scroll view. It registers every input in a
 * FormViewHolder keyed by SenderFormField, pre-fills most inputs from the last saved preference,
 * chains keyboard focus and keeps the holder in formViews. canConfirm walks the registered fields,
 * checks each, shows or clears errors and saves values to AppParameters under the keys from
 * getKey. Only when every field passes does it hand a SenderFormResult to the listener. The store
 * spinner's position maps onto the parallel mail address array, offset by one for the placeholder
 * entry.
 */
package app.dialogs

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.talrerel.quadenix.android.interfaces.listeners.SenderFormListener as FormResultListener
import app.secure.prefs.AppParameters
import app.showcase.BaseViewHolder
import app.support.AppResources
import com.google.android.gms.internal.measurement.zzds
import com.google.android.material.textfield.TextInputLayout
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.android.util.views.DecimalEditText
import com.talrerel.quadenix.android.util.views.TalrerelEditText
import com.talrerel.quadenix.core.model.enums.cart.SenderFormCategory
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField
import com.talrerel.quadenix.core.model.enums.cart.SenderFormField.*
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult
import java.io.Serializable
import java.math.BigDecimal

class StoreFormDialog : BaseAlertDialogFragment() {
    /**
     * Receives the SenderFormResult after a successful confirmation; while it is null, canConfirm
     * returns false without checking any field.
     */
    var listener: FormResultListener? = null

    /**
     * Filled from R.array.store_mail_address in configureBuilder and read in canConfirm, where
     * spinner position p selects entry p - 1 because position 0 is the placeholder.
     */
    private val storeMailAddresses = mutableListOf<String>()

    /**
     * Set at the end of configureBuilder and cleared in onDestroyView; canConfirm refuses to
     * validate while it is null.
     */
    private var formViews: FormViewHolder? = null

    override fun clearListeners() {
        super.clearListeners()

        // Drops the result listener together with the base listeners, so a later confirmation
        // cannot reach a stale receiver.
        listener = null
    }

    @SuppressLint("InflateParams")
    override fun configureBuilder(builder: AlertDialog.Builder) {
        // The dialog can be left only through its buttons, not by pressing back or touching
        // outside it.
        isCancelable = false
        val inflater = LayoutInflater.from(activity)

        // Once many rows are enabled the form can grow taller than the screen, so the vertical
        // container sits inside a scroll view.
        val scrollView = ScrollView(context)
        val l = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            scrollView.addView(
                this,
                ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
        }

        val formView = FormViewHolder(scrollView, l)
        // The title color counter lives in the companion object and is shared by all holders.
        // Resetting it here makes every build start with the first color, so the titles get the
        // same colors each time the dialog opens.
        FormViewHolder.nextColorIndex = 0
        // Collects the visible text inputs in display order; it drives the next/done keyboard
        // chain set up after all rows are added.
        val list = mutableListOf<EditText>()

        // ### Retrieve mail addresses
        val mailAddresses: List<String> = mutableListOf<String>().apply {
            resources.getStringArray(R.array.store_mail_address).let { array -> this.addAll(array) }
        }
        // Only a non-empty array is copied; with no addresses the store chooser row is not shown
        // at all.
        if (mailAddresses.isNotEmpty()) {
            storeMailAddresses.addAll(mailAddresses)
        }

        // ### If there is mail addresses, we display a spinner allowing the user to choose its store
        if (storeMailAddresses.isNotEmpty()) {
            // inflateRow returns the whole container, so this spinner lookup searches every row
            // inflated so far.
            formView.inflateRow(
                inflater,
                R.layout.dialog_quote_form_store_chooser,
                R.id.fragment_store_form_title_store_chooser,
                R.string.choose_store
            )
                .findViewById<Spinner>(R.id.fragment_store_form_store_chooser)
                .apply {
                    // Registered as a spinner, so canConfirm treats STORE through the
                    // predefined-list branch rather than as text input.
                    formView.registerField(STORE, this)

                    // Store names, preceded by the placeholder entry
                    val statusList: MutableList<String> = mutableListOf(
                        zzds.d0(formView, R.string.sentence_warning_empty_store)
                    ).apply {
                        // Store names follow the placeholder, so the name at spinner position p
                        // sits at array index p - 1, the same index used for its mail address.
                        formView.resources.getStringArray(R.array.store_names).let { array -> this.addAll(array) }
                    }

                    val statusAdapter = ArrayAdapter<String>(formView.context, android.R.layout.simple_spinner_item)
                        .also { adapter ->
                            adapter.addAll(statusList)
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        }

                    adapter = statusAdapter

                    // Restores the store chosen last time. A missing key gives 0, and a saved
                    // index at or past the list size falls back to 0. Example: a saved 4 with two
                    // stores (list size 3) selects the placeholder at 0.
                    setSelection(
                        (STORE.getKey()?.let { key -> AppParameters.getInt(formView.context, key) } ?: 0)
                            .let { if (it >= statusList.size) 0 else it }
                    )
                }
        }

        // Store name and manager name share one row layout. The row is inflated when either is
        // enabled, and the disabled input is then taken out of it.
        val storeNameDisplay = resources.getBoolean(R.bool.quote_form_store_name_display)
        val storeManagerNameDisplay = resources.getBoolean(R.bool.quote_form_store_manager_name_display)
        if (storeNameDisplay || storeManagerNameDisplay) {
            val view = formView.inflateRow(
                inflater,
                R.layout.dialog_quote_form_store,
                R.id.fragment_store_form_title_store,
                R.string.store
            )

            view.findViewById<EditText>(R.id.fragment_store_form_store_name)
                .apply {
                    if (storeNameDisplay) {
                        formView.registerField(STORE_NAME, this)
                        editTextWithLast(formView.context, STORE_NAME)
                        list.add(this)
                    } else {
                        // A hidden input is detached from its parent and never registered, so
                        // canConfirm skips it and it stays out of the focus chain.
                        this.parent?.let {
                            (it as ViewGroup).removeView(this)
                        }
                    }
                }

            view.findViewById<EditText>(R.id.fragment_store_form_store_manager_name)
                .apply {
                    if (storeManagerNameDisplay) {
                        formView.registerField(STORE_MANAGER_NAME, this)
                        editTextWithLast(formView.context, STORE_MANAGER_NAME)
                        list.add(this)
                    } else {
                        this.parent?.let {
                            (it as ViewGroup).removeView(this)
                        }
                    }
                }
        }

        if (resources.getBoolean(R.bool.quote_form_project_name_display)) {
            formView
                .inflateRow(
                    inflater,
                    R.layout.dialog_quote_form_project_name,
                    R.id.fragment_store_form_title_project_name,
                    R.string.project
                )
                .findViewById<EditText>(R.id.fragment_store_form_project_name)
                .apply {
                    // PROJECT_NAME has no preference key, so this input is neither pre-filled nor
                    // saved between openings.
                    formView.registerField(PROJECT_NAME, this)
                    list.add(this)
                }
        }

        if (resources.getBoolean(R.bool.quote_form_room_display)) {
            formView
                .inflateRow(
                    inflater,
                    R.layout.dialog_quote_form_room,
                    R.id.fragment_store_form_title_room_surface,
                    R.string.room_surface
                )
                .findViewById<DecimalEditText>(R.id.fragment_store_form_room_surface)
                .apply {
                    formView.registerField(ROOM_SURFACE, this)
                    // Room surface is a decimal input, restored through setLast as a number rather
                    // than as text.
                    setLast(formView.context, ROOM_SURFACE)
                    list.add(this)
                }
        }

        if (resources.getBoolean(R.bool.quote_form_name_display)) {
            formView
                .inflateRow(
                    inflater,
                    R.layout.dialog_quote_form_name,
                    R.id.fragment_store_form_title_name,
                    R.string.name
                )
                .run {
                    findViewById<EditText>(R.id.fragment_store_form_first_name).apply {
                        formView.registerField(FIRST_NAME, this)
                        // editTextWithLast returns the same input, so the pre-filled field can be
                        // appended to the focus list in one expression.
                        list += editTextWithLast(formView.context, FIRST_NAME)
                    }

                    findViewById<EditText>(R.id.fragment_store_form_last_name).apply {
                        formView.registerField(LAST_NAME, this)
                        list += editTextWithLast(formView.context, LAST_NAME)
                    }
                }
        }

        if (resources.getBoolean(R.bool.quote_form_email_display)) {
            formView
                .inflateRow(
                    inflater,
                    R.layout.dialog_quote_form_email,
                    R.id.fragment_store_form_title_email,
                    R.string.email
                )
                .findViewById<EditText>(R.id.fragment_store_form_email)
                .apply {
                    formView.registerField(EMAIL, this)
                    list += editTextWithLast(formView.context, EMAIL)
                }
        }

        if (resources.getBoolean(R.bool.quote_form_phone_number_display)) {
            formView
                .inflateRow(
                    inflater,
                    R.layout.dialog_quote_form_phone,
                    R.id.fragment_store_form_title_phone,
                    R.string.phone_number
                )
                .findViewById<EditText>(R.id.fragment_store_form_phone)
                .apply {
                    formView.registerField(PHONE, this)
                    list += editTextWithLast(formView.context, PHONE)
                }
        }

        if (resources.getBoolean(R.bool.quote_form_address_display)) {
            formView
                .inflateRow(
                    inflater,
                    R.layout.dialog_quote_form_address,
                    R.id.fragment_store_form_title_address,
                    R.string.address
                )
                .run {
                    findViewById<EditText>(R.id.fragment_store_form_address_street).apply {
                        formView.registerField(STREET, this)
                        list += editTextWithLast(formView.context, STREET)
                    }

                    findViewById<EditText>(R.id.fragment_store_form_address_zipcode).apply {
                        formView.registerField(ZIPCODE, this)
                        list += editTextWithLast(formView.context, ZIPCODE)
                    }

                    findViewById<EditText>(R.id.fragment_store_form_address_city).apply {
                        formView.registerField(CITY, this)
                        list += editTextWithLast(formView.context, CITY)
                    }
                }
        }

        if (resources.getBoolean(R.bool.cart_store_form_display_validation_text)) {
            // inflate with a root returns the container, and the title lookup searches it. This
            // note has no colored title, so it does not advance the color counter.
            inflater
                .inflate(R.layout.dialog_quote_form_validation_text, formView.container)
                .findViewById<TextView>(R.id.fragment_store_form_title_validation)
                .apply {
                    setText(R.string.cart_phone_and_store_validation)
                }
        }

        list.apply {
            // Each input except the last sends focus to the next one in list order and shows the
            // keyboard's next action, while the last shows done. Example with first name, last
            // name and email: first name points to last name, last name to email, and email gets
            // IME_ACTION_DONE. An empty list does nothing.
            list.forEachIndexed { i, editText ->
                when {
                    i >= size - 1 -> {
                        editText.imeOptions = EditorInfo.IME_ACTION_DONE
                    }
                    else -> {
                        // nextFocusDownId depends on each input in the list having its own view
                        // id.
                        editText.nextFocusDownId = get(i + 1).id
                        editText.imeOptions = EditorInfo.IME_ACTION_NEXT
                    }
                }
            }
        }

        formViews = formView

        // Add the view to the builder
        builder.setView(scrollView)
    }

    /**
     * Validates each registered field, marks errors on the failing ones, persists the values and
     * returns true only when all pass. On success the listener gets the result before this
     * returns.
     */
    override fun canConfirm(): Boolean {
        if (listener == null || formViews == null) return false

        val formResult = SenderFormResult()

        var isValid = true

        formViews?.let { view: FormViewHolder ->
            SenderFormField.values().filter {
                view.editTexts.containsKey(it) || view.spinners.containsKey(it)
            }.forEach { field: SenderFormField ->
                when {
                    // A field flagged isPredefinedList is looked up among the spinners; the !!
                    // assumes it was registered as a spinner.
                    field.isPredefinedList -> {
                        (view.spinners[field]!!).apply {
                            val position = selectedItemPosition
                            // The position is wrapped in a BigDecimal so the shared isValueValid
                            // check can be reused; position 0, the placeholder, is rejected there.
                            val number = BigDecimal.valueOf(position.toLong())

                            val value = when {
                                isValueValid(field, number) -> {
                                    // Position 2 picks storeMailAddresses[1], the second address,
                                    // matching the second store name after the placeholder.
                                    storeMailAddresses[position - 1]
                                }
                                else -> {
                                    isValid = false

                                    (selectedView as TextView).apply {
                                        // A spinner has no input layout, so the error is marked on
                                        // the selected item's text view, which is also turned red.
                                        error = ""
                                        setTextColor(Color.RED)
                                    }

                                    // Default value
                                    ""
                                }
                            }

                            // The position is saved even when rejected, so choosing the
                            // placeholder is remembered as 0.
                            field.getKey()?.let { key ->
                                AppParameters.setInt(requireContext(), key, position)
                            }

                            formResult.save(field, value)
                        }
                    }
                    else -> {
                        val v = view.editTexts[field]!!

                        var value = ""
                        val errorMessage: String?

                        // Decimal inputs are checked as numbers
                        when (v) {
                            is DecimalEditText -> {
                                // The result may be null, which the check below treats as an empty
                                // entry.
                                var number = v.commitValue(true)

                                // An invalid number fails the form only when something was entered
                                // or the field is mandatory. Example: a room surface of 0 fails,
                                // while an empty room surface passes and saves nothing when
                                // quote_form_room_mandatory is false.
                                if (!isValueValid(field, number) &&
                                    (number != null || isFieldMandatory(requireContext(), field))
                                ) {
                                    isValid = false
                                    number = null
                                    errorMessage = field.getErrorMessage()
                                } else {
                                    errorMessage = null
                                }

                                // Only an accepted, non-null number is persisted as a float and
                                // added to the result.
                                if (number != null) {
                                    field.getKey()?.let { key ->
                                        AppParameters.setFloat(requireContext(), key, number.toFloat())
                                    }

                                    formResult.save(field, number)
                                }
                            }
                            else -> {
                                // A null text is treated as empty, which then counts as blank for
                                // the checks below.
                                val text = v.text ?: ""
                                var isInputValid = true

                                // Blank optional fields are accepted, the others are checked
                                if (text.isBlank() && !isFieldMandatory(requireContext(), field)) {
                                    isInputValid = true
                                } else {
                                    // Reached for non-blank text or mandatory fields; a field not
                                    // handled here throws.
                                    when (field) {
                                        FIRST_NAME,
                                        LAST_NAME,
                                        STREET,
                                        CITY -> {
                                            isInputValid = !text.isBlank()
                                        }
                                        PROJECT_NAME,
                                        STORE_MANAGER_NAME,
                                        STORE_NAME -> {
                                            isInputValid = !text.isBlank()
                                        }
                                        EMAIL -> {
                                            isInputValid = !text.isBlank() &&
                                                    Patterns.EMAIL_ADDRESS.matcher(text).matches()
                                        }
                                        // Example: "0123456789" passes when it also matches
                                        // Patterns.PHONE, while the spaced form "01 23 45 67 89"
                                        // has 14 characters and fails.
                                        PHONE -> {
                                            // Phone numbers must have 10 characters
                                            isInputValid = !text.isBlank()
                                                    && text.length == 10
                                                    && Patterns.PHONE.matcher(text).matches()
                                        }
                                        // Only the length is checked, so "12345" and "ABCDE" both
                                        // pass while "1234" fails. An empty zip code fails here
                                        // only because this branch is reached for mandatory
                                        // fields.
                                        ZIPCODE -> {
                                            // Zip codes must have 5 characters
                                            isInputValid = text.length == 5
                                        }
                                        else -> {
                                            throw IllegalArgumentException("Unsupported field : ${field.name}")
                                        }
                                    }
                                }

                                if (!isInputValid) {
                                    isValid = false
                                    // The form keeps checking the remaining fields, so every
                                    // failing input gets its error in one pass.
                                    errorMessage = field.getErrorMessage()
                                } else {
                                    value = v.text.toString()
                                    errorMessage = null
                                }

                                // A rejected entry leaves value empty, so the empty string is what
                                // gets saved and put in the result, replacing the last saved
                                // value.
                                field.getKey()?.let { key ->
                                    AppParameters.setString(requireContext(), key, value)
                                }

                                formResult.save(field, value)
                            }
                        }

                        // A null message clears an error left by an earlier attempt.
                        view.getInputLayout(field).error = errorMessage
                    }
                }
            }
        } ?: run {
            // Marks the form invalid when no holder is attached.
            isValid = false
        }

        when {
            isValid -> {
                // The !! expects a dialog key in the arguments, as newInstance supplies.
                listener!!.onFormResult(dialogKey!!, formResult)
            }
            else -> {
                // Do nothing
            }
        }

        return isValid
    }

    /**
     * Numeric check shared by the decimal and spinner branches. ROOM_SURFACE must be above 0, and
     * STORE must be a position above 0, past the placeholder. A null value fails, and any other
     * field throws.
     */
    fun isValueValid(field: SenderFormField, value: BigDecimal?) =
        when (field) {
            ROOM_SURFACE -> {
                value?.let {
                    it.toDouble() > 0.0
                } ?: false
            }
            STORE -> {
                value?.let {
                    it.toInt() > 0
                } ?: false
            }
            else -> {
                throw IllegalArgumentException("Unsupported field : ${field.name}")
            }
        }

    /**
     * Picks the warning string for a failing field. The three address fields share one message,
     * and the two store name fields share another. A field without a message throws, so every
     * field that can fail must appear here.
     */
    fun SenderFormField.getErrorMessage() =
        when (this) {
            FIRST_NAME -> {
                zzds.b0(this@StoreFormDialog, R.string.sentence_warning_empty_fname)
            }
            LAST_NAME -> {
                zzds.b0(this@StoreFormDialog, R.string.sentence_warning_empty_lname)
            }
            PROJECT_NAME -> {
                zzds.b0(this@StoreFormDialog, R.string.sentence_warning_empty_project_name)
            }
            PHONE -> {
                zzds.b0(this@StoreFormDialog, R.string.sentence_warning_empty_phone)
            }
            ROOM_SURFACE -> {
                zzds.b0(this@StoreFormDialog, R.string.sentence_warning_empty_room_surface)
            }
            EMAIL -> {
                zzds.b0(this@StoreFormDialog, R.string.error_bad_email)
            }
            STREET,
            CITY,
            ZIPCODE -> {
                zzds.b0(this@StoreFormDialog, R.string.sentence_warning_empty_address)
            }
            STORE_MANAGER_NAME,
            STORE_NAME -> {
                zzds.b0(this@StoreFormDialog, R.string.sentence_warning_empty_name)
            }
            else -> {
                throw IllegalArgumentException("Unsupported field : $name")
            }
        }

    // Preference key under which the last value of the field is stored
    private fun SenderFormField.getKey(): String? =
        when (this) {
            // Fields that fall to the null branch, such as PROJECT_NAME, are neither restored when
            // the form opens nor saved on confirmation.
            CITY -> "LAST_ADDRESS_CITY"
            EMAIL -> "LAST_EMAIL"
            FIRST_NAME -> "LAST_FIRST_NAME"
            LAST_NAME -> "LAST_LAST_NAME"
            PHONE -> "LAST_PHONE_NUMBER"
            STORE -> "LAST_SELECTED_STORE"
            STORE_MANAGER_NAME -> "LAST_STORE_MANAGER_NAME"
            STORE_NAME -> "LAST_STORE_NAME"
            STREET -> "LAST_ADDRESS_STREET"
            ROOM_SURFACE -> "LAST_ROOM_SURFACE"
            ZIPCODE -> "LAST_ADDRESS_ZIPCODE"
            else -> null
        }

    // Fills the input with the last value saved for the field
    private fun EditText.editTextWithLast(context: Context, field: SenderFormField): EditText {
        // A field without a key leaves the input as inflated.
        field.getKey()?.let { key -> setText(AppParameters.getString(context, key)) }
        return this
    }

    // Fills the decimal input with the last value saved for the field
    private fun DecimalEditText.setLast(context: Context, field: SenderFormField) {
        // Building the BigDecimal from the float's string keeps its short decimal form. A saved
        // 0.1f becomes 0.1, while widening to double first would give 0.100000001490116….
        field.getKey()?.let { key -> setValue(BigDecimal(AppParameters.getFloat(context, key).toString())) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the holder's field maps and drops it, so the destroyed views are no longer
        // reachable from this fragment.
        formViews?.onDestroy2()
        formViews = null
    }

    /**
     * Wraps the scroll view and its vertical container, and maps each registered field to its
     * input or spinner. canConfirm reads these maps after configureBuilder fills them.
     */
    class FormViewHolder(view: View, val container: LinearLayout) : BaseViewHolder(view) {
        /**
         * Keyed by field, so registering the same field again replaces the earlier input.
         */
        val editTexts = mutableMapOf<SenderFormField, TalrerelEditText>()
        val spinners = mutableMapOf<SenderFormField, Spinner>()

        override fun onDestroy2() {
            editTexts.clear()
            spinners.clear()
        }

        fun inflateRow(
            inflater: LayoutInflater,
            @LayoutRes rowLayout: Int,
            @IdRes titleId: Int,
            @StringRes titleResId: Int
        ): View {
            // inflate with a non-null root attaches the row and returns the root itself.
            // contentView is therefore the whole container, and ids must be unique across rows for
            // later lookups to find the right view.
            val contentView = inflater.inflate(rowLayout, container)
            contentView.findViewById<TextView>(titleId)
                .apply {
                    setTextColor(
                        AppResources.getColorCompat(contentView.context, colors[nextColorIndex++ % colors.size])
                    )
                    text = zzds.J(zzds.d0(this@FormViewHolder, titleResId))
                }
            return contentView
        }

        /**
         * Stores an input or spinner under its field. For inputs it also sets a hint on the
         * enclosing input layout. Any other view type throws.
         */
        fun registerField(field: SenderFormField, view: Any) {
            when (view) {
                is EditText -> {
                    // Every EditText passed here must be an TalrerelEditText, or the cast
                    // throws.
                    editTexts[field] = view as TalrerelEditText

                    context.let { context ->
                        val hintRes: Int? = when (field) {
                            STORE_NAME -> R.string.store_name
                            FIRST_NAME -> R.string.firstname
                            LAST_NAME -> R.string.name
                            STORE_MANAGER_NAME -> R.string.store_manager_name
                            PHONE -> R.string.phone_number
                            EMAIL -> R.string.email
                            ROOM_SURFACE -> R.string.room_surface
                            PROJECT_NAME -> R.string.project
                            STREET -> R.string.street
                            CITY -> R.string.city
                            ZIPCODE -> R.string.postal_code
                            else -> null
                        }

                        hintRes?.let {
                            var s = zzds.a0(context, it)
                            // A mandatory field gets an asterisk after its hint; for example, the
                            // email hint gains a trailing "*" when quote_form_email_mandatory is
                            // true.
                            if (isFieldMandatory(context, field)) s += "*"
                            getInputLayout(field).hint = s
                        }
                    }
                }
                is Spinner -> {
                    spinners[field] = view
                }
                else -> {
                    throw IllegalArgumentException("Unrecognized class : ${view.javaClass.simpleName}")
                }
            }
        }

        fun getInputLayout(field: SenderFormField): TextInputLayout {
            // Expects the registered input to sit two levels below a TextInputLayout; otherwise
            // the cast throws. The !! throws for an unregistered field.
            return editTexts[field]!!.parent.parent as TextInputLayout
        }

        companion object {
            @ColorRes
            val colors = intArrayOf(
                R.color.orange_600,
                R.color.purple_600,
                R.color.cyan_700,
                R.color.brown_600,
                R.color.light_green_800
            )

            /**
             * Shared by every holder; configureBuilder resets it before inflating rows.
             */
            var nextColorIndex = 0
        }
    }

    companion object {
        /**
         * Reads whether a field must be filled from the boolean resource of its category. Fields
         * that share a category, such as the three address fields, also share the setting.
         */
        fun isFieldMandatory(context: Context, field: SenderFormField): Boolean {
            return context.resources.let {
                // The !! throws for a field that has no category.
                when (field.category!!) {
                    SenderFormCategory.ADDRESS -> {
                        it.getBoolean(R.bool.quote_form_address_mandatory)
                    }
                    SenderFormCategory.EMAIL -> {
                        it.getBoolean(R.bool.quote_form_email_mandatory)
                    }
                    SenderFormCategory.NAME -> {
                        it.getBoolean(R.bool.quote_form_name_mandatory)
                    }
                    SenderFormCategory.PHONE_NUMBER -> {
                        it.getBoolean(R.bool.quote_form_phone_number_mandatory)
                    }
                    SenderFormCategory.PROJECT -> {
                        it.getBoolean(R.bool.quote_form_project_name_mandatory)
                    }
                    SenderFormCategory.STORE -> {
                        when (field) {
                            STORE_MANAGER_NAME -> {
                                it.getBoolean(R.bool.quote_form_store_manager_name_mandatory)
                            }
                            STORE_NAME -> {
                                it.getBoolean(R.bool.quote_form_store_name_mandatory)
                            }
                            else -> {
                                // Other store-category fields, such as the store spinner, are
                                // always mandatory.
                                true
                            }
                        }
                    }
                    SenderFormCategory.ROOM -> {
                        it.getBoolean(R.bool.quote_form_room_mandatory)
                    }
                }
            }
        }

        /**
         * Packs the dialog key, title and positive button text into the fragment arguments.
         * Destructive mode is always false for this form.
         */
        fun newInstance(dialogKey: Serializable, title: String, positiveText: String): StoreFormDialog {
            val dialog = StoreFormDialog()
            val args = Bundle()
            args.putSerializable("DialogKey", dialogKey)
            args.putBoolean("DestructiveModeKey", false)
            args.putString("TitleKey", title)
            args.putString("PositiveTextKey", positiveText)
            dialog.arguments = args
            return dialog
        }
    }
}
