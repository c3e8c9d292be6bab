package app.services

import app.text.util.model.DrawingAction
import app.text.util.model.DrawingResults
import app.text.util.model.LinesCallback
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import g1.a.x1.c

interface ProjectDataSource {
  /**
   * Each call suspends and wraps its result in c.
   */
  suspend fun loadItems(): c<out List<out DrawingAction>>
  suspend fun loadSummary(): c<out DrawingResults>
  suspend fun checkStatus(): c<Boolean>
  suspend fun loadDetails(): c<out LinesCallback>
  /**
   * The wrapped UserCapture may be null.
   */
  suspend fun loadUserCapture(): c<out UserCapture?>
}
