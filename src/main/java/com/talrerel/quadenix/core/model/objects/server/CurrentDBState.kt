/*
 * Holds four mutable values that start as false or zero and are filled by the caller.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * State of the last cache download (current_state row): what finished and the sizes seen.
 */
class CurrentDBState {
    var isApiDownloadFinished: Boolean = false
    var isPostProcessFinished: Boolean = false
    var lastJsonSize: Long = 0L
    var lastEstimatedDocumentSize: Long = 0L
}
