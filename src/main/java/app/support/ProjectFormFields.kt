package app.support

import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.project.state.ProjectCreationInfo
import app.secure.prefs.AppParameters
import app.showcase.InputFactory
import app.text.util.Pair2
import com.google.android.gms.internal.measurement.zzds
import com.talrerel.quadenix.android.optimumvariance.R
import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project

/** Common input management and related */
object ProjectFormFields {

    /**
     * Adds the appropriate input fields to the layout. Field view are filled with info found
     * in project. New input are instantiated using the input factory and added as
     * children of the provided container.
     *
     * @param fields The map where filled and added input fields will be added.
     */
    @SafeVarargs
    fun addProjectFields(
            project: Project,
            fields: MutableMap<InputField, EditText>,
            container: ViewGroup,
            isNewProject: Boolean,
            vararg blurListeners: View.OnFocusChangeListener
    ) {
        // The customer and login fields are added only when this resource flag is set; the name
        // field is always present.
        val enableCustomer = container.resources.getBoolean(R.bool.enable_project_customer_field)

        // ALWAYS add project name.
        addField(InputField.NAME, project, fields, container, isNewProject, *blurListeners)
        if (enableCustomer) {
            // With more fields following, the keyboard action moves focus onward instead of
            // finishing input.
            fields[InputField.NAME]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
        }

        // Display additional fields if enabled.
        if (enableCustomer) {
            // Each field's action is set after addField, because addField creates and stores the
            // EditText in fields.
            addField(InputField.CUSTOMER, project, fields, container, isNewProject, *blurListeners)
            fields[InputField.CUSTOMER]!!.imeOptions = EditorInfo.IME_ACTION_NEXT
            // Login is added last, so it keeps the default keyboard action.
            addField(InputField.LOGIN, project, fields, container, isNewProject, *blurListeners)
        }
    }

    /**
     * Updates the provided project creation info object with tag info gathered from the currently
     * edited input fields.
     *
     * @param info The info object to be updated.
     * @param fields The fields containing new tag info if modified.
     */
    fun applyTagChanges(
            info: ProjectCreationInfo,
            project: Project,
            fields: Map<InputField, EditText>
    ) {
        // Reloading from the project first discards earlier edits, so only the current field
        // values count.
        info.loadFrom(project) // Reset changes if any

        fields.forEach { entry ->
            val field = entry.key
            val editText = entry.value

            when (field) {
                InputField.NAME -> {
                    val inputText = editText.text.toString()
                    // isNew is set only when the typed name differs; an unchanged name leaves the
                    // flag as loadFrom set it.
                    if (info.name != inputText) {
                        info.name = inputText
                        info.isNew = true
                    }
                }
                else -> {}
            }
        }

        // Resolve user tags.
        var result =
                resolveTag(fields, InputField.CUSTOMER, LocalTag.ProjectTagCategory.CUSTOMER_NAME, project)
        info.customerNameTag = result.second
        // The flag is combined with OR, so a change found earlier is never cleared by an unchanged
        // tag.
        info.isNew = result.first || info.isNew

        result = resolveTag(fields, InputField.LOGIN, LocalTag.ProjectTagCategory.USER_LOGIN, project)
        info.userLoginTag = result.second
        info.isNew = result.first || info.isNew
    }

    /**
     * Adds and instantiates an input field for the provide field type, having the appropriate
     * label and pre-filled data.
     *
     * @param field Used to define the input category, file values and add it to *fields*.
     * @param fields The add and filled input field will be added.
     */
    @SafeVarargs
    fun addField(
            field: InputField,
            project: Project,
            fields: MutableMap<InputField, EditText>,
            container: ViewGroup,
            isNewProjectDefaultLoginEnabled: Boolean,
            vararg blurListeners: View.OnFocusChangeListener
    ) {
        val labelId: Int
        val fieldValue: String
        when (field) {
            InputField.CUSTOMER -> {
                labelId = R.string.customer
                val customerTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
                fieldValue = customerTag?.name() ?: ""
            }
            InputField.LOGIN -> {
                labelId = R.string.seller
                val sellerTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
                // An existing tag wins; the stored login is used only for new projects that have
                // no seller tag yet.
                fieldValue = sellerTag?.name()
                        ?: if (isNewProjectDefaultLoginEnabled) {
                            AppParameters.login ?: ""
                        } else {
                            ""
                        }
            }
            InputField.NAME -> {
                labelId = R.string.name
                fieldValue = project.name()
            }
            else -> throw IllegalArgumentException("Unsuported input type : $field")
        }

        val input =
                InputFactory.INSTANCE.create(container, zzds.a0(container.context, labelId), null, *blurListeners)
        if (field == InputField.LOGIN) {
            // Setting the input type replaces the default one, so the login field gets an email
            // keyboard.
            input.editText().inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        input.editText().setText(fieldValue)
        // Input is capped at 50 characters; this replaces any filters the factory set.
        input.editText().filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))

        // Stored before the view is added, so callers can read fields[field] as soon as this
        // returns.
        fields[field] = input.editText()
        container.addView(input.rootView())
    }

    /**
     * Updates or adds if needed the appropriate tag on the provided *project*, based on the value
     * entered in the input field of the provided *field* type.
     */
    fun updateProjectTag(
            fields: Map<InputField, EditText>,
            field: InputField,
            project: Project
    ) {
        var result: Pair2<Boolean, LocalTag?>
        when (field) {
            InputField.CUSTOMER -> {
                result = resolveTag(fields, field, LocalTag.ProjectTagCategory.CUSTOMER_NAME, project)
                // The project changes only when resolveTag reports a difference; a null tag means
                // the field was cleared.
                if (result.first!!) {
                    project.replaceUniqueTagOfCategory(result.second, LocalTag.ProjectTagCategory.CUSTOMER_NAME)
                }
            }
            InputField.LOGIN -> {
                result = resolveTag(fields, field, LocalTag.ProjectTagCategory.USER_LOGIN, project)
                if (result.first!!) {
                    project.replaceUniqueTagOfCategory(result.second, LocalTag.ProjectTagCategory.USER_LOGIN)
                }
            }
            else -> throw IllegalArgumentException("Unsuported project input : $field")
        }
    }

    /**
     * Uses the input field of the provided field type, if any, to produce a configuration tag
     * of the provided category. Then compares it with the currently used tag of same category on the
     * provided *project*.
     *
     * @return a pairValue `<(boolean), T>`. First value is true if the tag has changed and should be
     * updated. The tag is the second value.
     */
    fun resolveTag(
            fields: Map<InputField, EditText>,
            field: InputField,
            category: LocalTag.ProjectTagCategory,
            project: Project
    ): Pair2<Boolean, LocalTag?> {
        // Defaults to "unchanged, no tag" until a branch sets both values.
        val result = Pair2<Boolean, LocalTag?>(false, null)

        val editText = fields[field]
        if (editText != null) {
            val tagValue = editText.text.toString()
            val currentTag = project.firstTagOfCategory(category)

            val userTag: LocalTag?
            if (tagValue.isNotEmpty()) {
                // Reusing the current tag when names match keeps it equal, so first stays false.
                if (currentTag != null && currentTag.name() == tagValue) {
                    userTag = currentTag
                } else {
                    userTag = LocalTag(tagValue, category.dbValue)
                }
            } else {
                // An empty field means the tag is removed; first is true only if the project had
                // one.
                userTag = null
            }

            result.first = currentTag != userTag
            result.second = userTag
        } else {
            // With no field shown, the project's own tag is kept unchanged.
            result.first = false
            result.second = project.firstTagOfCategory(category)
        }

        return result
    }

    /** Define available project configuration input fields. */
    enum class InputField {
        CUSTOMER,
        LOGIN,
        NAME,
        TAGS
    }

    /** Represent different suggestions source */
    enum class SuggestionSource {
        TAGS_SUGGESTIONS
    }
}
