/*
 * Describes one planned request as plain data. The constructor turns each missing argument into an
 * empty value, so readers never see a null url, parameters, headers or body. computedSteps and
 * fileSize are filled in later, as the download is planned and run.
 */
package com.talrerel.quadenix.core.model.objects.runtime.api

import com.talrerel.quadenix.core.model.enums.api.APIHeader
import com.talrerel.quadenix.core.model.enums.api.ApiCallMode
import com.talrerel.quadenix.core.model.enums.api.ApiType

/**
 * One request to make for an endpoint: the kind of data it brings ([type]), how it is sent
 * ([mode]), where ([url]) and with what query, headers and body.
 *
 * [payload] is never sent: it carries caller data along with the call (for example the category a
 * search result belongs to) so the response can be matched back to it.
 */
class ApiCall(
    val type: ApiType,
    val mode: ApiCallMode,
    url: String?,
    urlParameters: Map<String, Any>?,
    headers: Map<String, APIHeader?>?,
    postParameters: String?,
    payload: MutableMap<String, Any?>?,
) {
    /**
     * Retrofit takes a relative URL for the default base, so a missing URL becomes an empty one.
     */
    val url: String = url ?: ""

    /**
     * Query parameters by name; a null map becomes an empty one.
     */
    val urlParameters: Map<String, Any> = urlParameters ?: emptyMap()

    /**
     * Header names with the kind of value to generate when the call is made.
     */
    val headers: Map<String, APIHeader?> = headers ?: emptyMap()

    /**
     * JSON body of a POST call; empty for the other modes.
     */
    val postParameters: String = postParameters ?: ""

    /**
     * Kept mutable so that caller data can be added after the call is built; a null map becomes a
     * new empty one.
     */
    val payload: MutableMap<String, Any?> = payload ?: mutableMapOf()

    /** Progress steps given to this call when the download is planned (`DownloadState`). */
    var computedSteps: Int = 0

    /** Size of the answer in bytes when the server told it, for byte-based progress. */
    var fileSize: Long? = null

    override fun toString(): String {
        // Headers, body and payload are left out of the text.
        return "ApiCall(type=$type, mode=$mode, url=$url, urlParameters=$urlParameters)"
    }
}
