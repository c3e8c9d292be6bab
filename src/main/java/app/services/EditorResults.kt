package app.services

import app.text.util.drawing.DrawingAction
import app.text.util.model.DrawingResults
import app.text.util.model.LinesCallback
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The [ProjectDataSource] of the app: each editor publishes its result here when the user is done
 * with it, and the configurator's coroutines collect them. A result published while nobody
 * collects is kept (one of each) until the next collector comes.
 */
class EditorResults : ProjectDataSource {
    val items = MutableSharedFlow<List<DrawingAction>>(replay = 0, extraBufferCapacity = 1)
    val summary = MutableSharedFlow<DrawingResults>(replay = 0, extraBufferCapacity = 1)
    val status = MutableSharedFlow<Boolean>(replay = 0, extraBufferCapacity = 1)
    val details = MutableSharedFlow<LinesCallback>(replay = 0, extraBufferCapacity = 1)
    val userCapture = MutableSharedFlow<UserCapture?>(replay = 0, extraBufferCapacity = 1)

    override suspend fun loadItems(): Flow<List<DrawingAction>> = items
    override suspend fun loadSummary(): Flow<DrawingResults> = summary
    override suspend fun checkStatus(): Flow<Boolean> = status
    override suspend fun loadDetails(): Flow<LinesCallback> = details
    override suspend fun loadUserCapture(): Flow<UserCapture?> = userCapture
}
