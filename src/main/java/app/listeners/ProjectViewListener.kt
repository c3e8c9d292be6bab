/*
 * Shows a project, and exports a nullable file or previews a nullable session, tagged with an
 * Action key.
 */
package app.listeners

import app.listeners.ActionListener.Action
import app.project.state.ConfigurationSession
import com.talrerel.quadenix.core.model.objects.runtime.Project
import java.io.File

interface ProjectViewListener {
  fun showProject(project: Project)
  fun exportFile(f: File?, key: Action)
  fun showPreview(session: ConfigurationSession?, key: Action)
}
