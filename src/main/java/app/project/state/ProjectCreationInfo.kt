/*
 * Carries the name, photo, customer-name tag and user-login tag for project creation;
 * ConfigurationSession.applyCreationInfo writes them into a project.
 */
package app.project.state

import com.talrerel.quadenix.core.model.objects.runtime.LocalTag
import com.talrerel.quadenix.core.model.objects.runtime.Project
import java.io.Serializable

class ProjectCreationInfo : Serializable {
    var isNew = true
    var name = ""
    var photo: String? = null
    var customerNameTag: LocalTag? = null
    var userLoginTag: LocalTag? = null
    /**
     * Marks the info as not new and copies the project's first tag of each category.
     */
    fun loadFrom(project: Project) {
        isNew = false
        photo = project.photo()
        name = project.name()
        customerNameTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        userLoginTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
    }
}
