/*
 * Tracks download progress on a 0 to 1000 scale in shared mutable fields. prepareSizes must run
 * first: it splits the scale between API data and documents, sets what one step stands for and
 * assigns step counts to endpoints or calls. computeSteps, countStepsBefore and updateApiSteps sum
 * those counts along DownloadManager's endpoint order. updateProgress turns downloaded bytes into
 * computedProgress, and getCurrentProgress combines the parts.
 */
package app.download

import app.cache.manager.CurrentStateHolder
import app.core.ComponentAccess
import com.talrerel.quadenix.core.model.configuration.ModelConfiguration
import com.talrerel.quadenix.core.model.enums.api.APIEndpoint
import com.talrerel.quadenix.core.model.objects.runtime.api.ApiCall
import kotlin.math.max
import kotlin.math.min

object DownloadState {

    var useDocumentSizes = false
    var totalApiSize = 0L
    var stepSize = 0.0
    var totalSteps = 0
    var apiStepsCompleted = 0
    var documentStepsCompleted = 0
    var documentSize = 0L
    var totalSize = 0L
    var downloadedSize = 0L
    var progressRange = 0
    var computedProgress = 0

    /**
     * Enum constants are single shared instances, so these mutable fields act as global per-stage
     * state.
     */
    enum class Stage2 {
        API, POST_PROCESS, DOCUMENTS;

        var savedDocumentSize: Long? = null
        var alreadyDownloadedDocuments: Long? = null
        var nextEndpoint: APIEndpoint? = null
    }

    fun logState(state: String) {
        println("DownloadState : $state")
    }

    /**
     * With document sizes all three parts add up. Otherwise step counts are used until documents
     * have been downloaded, after which computedProgress alone is returned.
     */
    fun getCurrentProgress(hasDownloadedDocuments: Boolean): Int {
        val progress =
            if (useDocumentSizes) apiStepsCompleted + documentStepsCompleted + computedProgress
            else {
                if (!hasDownloadedDocuments) apiStepsCompleted + documentStepsCompleted
                else computedProgress
            }
        val cappedProgress = min(1000, progress)
        logState("Current progress : $cappedProgress/1000")
        return cappedProgress
    }

    fun computeSteps(
        endpointState: EndpointDownload,
        call: ApiCall? = null,
        apiOnly: Boolean = true
    ): Int =
        if (endpointState.endpoint == APIEndpoint.JSONS) 0 else {
            // apiOnly false uses countSteps; otherwise a stored step count wins, then the given
            // call's steps, then the sum over all of the endpoint's calls.
            if (!apiOnly) endpointState.countSteps() else if (endpointState.hasComputedSteps()) endpointState.stepCount else
            // If we have a call, sum its step count. If no call, sum all calls step counts
                if (call != null) call.computedSteps else {
                    endpointState.apiTypes.map { endpointState.getCall(it) }.filterNotNull().sumOf { it.computedSteps }
                }
        }

    fun prepareSizes() {
        val endpoints = DownloadManager.endpoints
        val apiEndpoints = endpoints.filter { it != APIEndpoint.JSONS }
        // Without document sizes, the total is the step count of all endpoints, since a null
        // endpoint never stops countStepsBefore; with them, calls without a file size are skipped.
        if (useDocumentSizes) {
            totalApiSize = apiEndpoints.sumOf { endpoint ->
                val endpointState = DownloadManager.getEndpointState(endpoint)
                endpointState.apiTypes.map { endpointState.getCall(it) }.filterNotNull().mapNotNull { it.fileSize }.sum()
            }
        } else totalApiSize = countStepsBefore(null, apiOnly = false).toLong()
        documentSize = 4194304
        if (ModelConfiguration.isVuforiaDataNeeded) {
            documentSize += 6291456L
        }
        CurrentStateHolder.update(
            ComponentAccess.instance!!.store,
            lastJsonSize = if (useDocumentSizes) totalApiSize else 0L,
            lastEstimatedDocumentSize = documentSize
        )
        // Reserve 10 steps from the api share and 10 from the document share
        val weightedSize = 10 * totalApiSize + (if (useDocumentSizes) documentSize else 0L)
        // Without document sizes the ratio is 1000, giving 990 steps over the full range. With an
        // API size of 1000000 and a document size of 4194304, weightedSize is 14194304 and
        // 10000000000 / 14194304 is 704, so apiSteps is 694 and progressRange is 296.
        val apiSteps = if (weightedSize == 0L) 0 else max(0, (1000 * (10 * totalApiSize) / weightedSize).toInt() - 10)
        totalSteps = apiSteps
        progressRange = if (useDocumentSizes) 1000 - (totalSteps + 10) else 1000
        updateProgress()
        // Bytes, or steps without document sizes, that one progress step stands for; 0 when there
        // are no steps.
        stepSize = if (totalSteps == 0) 0.0 else totalApiSize.toDouble() / totalSteps
        var numberOfSteps = 0
        var nextSizeToCompute = 0.0
        var totalSizeLoaded = 0L

        val getStepsLeft = { totalSteps - numberOfSteps }

        // Thresholds start at 0, so with stepSize 2.5 a first size of 5 crosses 0, 2.5 and 5 for 3
        // steps. A next size of 3 (total 8) crosses 7.5 for 1 more. The stepSize check stops an
        // endless loop.
        val computeStepsFromSize = { size: Long ->
            // We compute steps : while total loaded size is bigger than size of next step, next step is done
            totalSizeLoaded += size
            var numberOfNewSteps = 0
            while (stepSize > 0.0 && nextSizeToCompute <= totalSizeLoaded) {
                ++numberOfNewSteps
                nextSizeToCompute += stepSize
            }
            numberOfNewSteps
        }

        // The last endpoint, or the last call of the last endpoint, takes the steps that remain,
        // so assigned counts add up to totalSteps.
        apiEndpoints.forEachIndexed { index, endpoint ->
            val isLast = index == apiEndpoints.size - 1
            val endpointState = DownloadManager.getEndpointState(endpoint)
            if (endpointState.hasComputedSteps()) {
                // Step count is already known, ignore api sizes
                endpointState.stepCount =
                    if (isLast) getStepsLeft() else computeStepsFromSize(endpointState.countSteps().toLong())
                numberOfSteps += endpointState.stepCount
            } else {
                val calls = endpointState.apiTypes.map { endpointState.getCall(it) }.filterNotNull()
                calls.forEachIndexed { callIndex, call ->
                    call.computedSteps = 0
                    call.computedSteps =
                        if (isLast && callIndex == calls.size - 1) getStepsLeft()
                        else {
                            if (useDocumentSizes) {
                                // Calls with a null or zero file size get no steps and add nothing
                                // to the running total.
                                call.fileSize?.takeIf { it != 0L }?.let {
                                    computeStepsFromSize(it)
                                } ?: 0
                            } else computeStepsFromSize(call.type.uiSteps().toLong())
                        }
                    numberOfSteps += call.computedSteps
                }
            }
        }
        logState("Api size ready ! Api size : $totalApiSize in $totalSteps steps of $stepSize, estimated document size : $documentSize")
    }

    /**
     * Both branches sum apiOnly step counts of the endpoints ahead of this one; an endpoint
     * missing from the list counts all of them.
     */
    fun updateApiSteps(endpoint: APIEndpoint) {
        this.apiStepsCompleted = if (useDocumentSizes) {
            var numberOfSteps = 0
            //TODO abstract this in own loop function ?
            for (previousEndpoint in DownloadManager.endpoints) {
                if (previousEndpoint == endpoint) break
                numberOfSteps += computeSteps(DownloadManager.getEndpointState(previousEndpoint))
            }
            numberOfSteps
        } else countStepsBefore(endpoint, true)
    }

    fun countStepsBefore(endpoint: APIEndpoint?, apiOnly: Boolean = true): Int {
        var numberOfSteps = 0
        for (previousEndpoint in DownloadManager.endpoints) {
            if (endpoint == previousEndpoint) break
            numberOfSteps += computeSteps(
                DownloadManager.getEndpointState(previousEndpoint),
                apiOnly = apiOnly
            )
        }
        return numberOfSteps
    }

    /**
     * Scales the downloaded share into progressRange, capped at that range: 50 of 200 bytes with a
     * range of 296 gives 74.
     */
    fun updateProgress() {
        val progressNow = if (totalSize == 0L) 0.0 else downloadedSize.toDouble() * 100 / totalSize
        computedProgress = min(progressNow * progressRange / 100, progressRange.toDouble()).toInt()
    }
}
