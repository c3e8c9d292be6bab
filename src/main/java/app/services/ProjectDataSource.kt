package app.services

import app.text.util.drawing.DrawingAction
import app.text.util.model.DrawingResults
import app.text.util.model.LinesCallback
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

interface ProjectDataSource {
  /**
   * Each call suspends and wraps its result in Flow.
   */
  suspend fun loadItems(): Flow<out List<out DrawingAction>>
  suspend fun loadSummary(): Flow<out DrawingResults>
  suspend fun checkStatus(): Flow<Boolean>
  suspend fun loadDetails(): Flow<out LinesCallback>
  /**
   * The wrapped UserCapture may be null.
   */
  suspend fun loadUserCapture(): Flow<out UserCapture?>
  // For ConfiguratorCapturesImpl: the room photos taken, without the empty results.
  suspend fun userCaptures(): Flow<UserCapture> = loadUserCapture().filterNotNull()
}
