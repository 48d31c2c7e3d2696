/*
 * Receives the outcome of sending a report: a LogsResponse, or an error message.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.models.LogsResponse

interface MPOSSendReportCallback {
    fun onSuccess(result: LogsResponse)
    fun onError(errorMessage: String)
}
