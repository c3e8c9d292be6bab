package app.project.actions

import com.talrerel.quadenix.core.model.objects.runtime.Project
import io.reactivex.rxjava3.functions.Consumer

/** Register the new Project id to the [Project].  */
class CreatedIdSetter(private val project: Project) : Consumer<Long> {
    /**
     * The id from the DB is written into the project created for insertion, replacing its -1.
     */
    @Throws(Exception::class)
    override fun accept(createdId: Long) {
        project.setId(createdId)
    }
}
