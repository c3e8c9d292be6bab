/*
 * Keeps one shared flow per kind of editor result. An editor emits into its flow, and the
 * configurator collects it through the ProjectDataSource load and check methods. Each returned
 * flow clears its replay cache as every value passes through it, so a value already seen is not
 * replayed to a later collector.
 */
package app.services

import app.text.util.drawing.DrawingAction
import app.text.util.model.DrawingResults
import app.text.util.model.LinesCallback
import com.talrerel.quadenix.core.model.objects.runtime.environments.captures.UserCapture
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.onEach

/**
 * The [ProjectDataSource] of the app: each editor publishes its result here when the user is done
 * with it, and the configurator's coroutines collect them. A result published while nobody
 * collects is kept (one of each) until the next collector takes it.
 */
class EditorResults : ProjectDataSource {
    /**
     * replay = 1 keeps the last value for a collector that comes later. extraBufferCapacity = 1
     * adds one more slot, so with a slow collector emit suspends only once two values are waiting.
     */
    val items = MutableSharedFlow<List<DrawingAction>>(replay = 1, extraBufferCapacity = 1)
    val summary = MutableSharedFlow<DrawingResults>(replay = 1, extraBufferCapacity = 1)
    val status = MutableSharedFlow<Boolean>(replay = 1, extraBufferCapacity = 1)
    val details = MutableSharedFlow<LinesCallback>(replay = 1, extraBufferCapacity = 1)
    val userCapture = MutableSharedFlow<UserCapture?>(replay = 1, extraBufferCapacity = 1)

    override suspend fun loadItems(): Flow<List<DrawingAction>> = items.onEach { items.resetReplayCache() }
    override suspend fun loadSummary(): Flow<DrawingResults> = summary.onEach { summary.resetReplayCache() }
    override suspend fun checkStatus(): Flow<Boolean> = status.onEach { status.resetReplayCache() }
    override suspend fun loadDetails(): Flow<LinesCallback> = details.onEach { details.resetReplayCache() }
    override suspend fun loadUserCapture(): Flow<UserCapture?> = userCapture.onEach { userCapture.resetReplayCache() }
}
