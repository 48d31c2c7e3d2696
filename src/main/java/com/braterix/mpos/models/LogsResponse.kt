package com.braterix.mpos.models

/**
 * Logs Response.
 */
data class LogsResponse(
    val log_ref_no: String?,
)
