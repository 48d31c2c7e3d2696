package com.calvotro.payment.data.settings

import com.calvotro.payment.model.ProcessMode

/**
 * Chooses the processing endpoint (cloud payment service or authorization server) and builds its
 * URLs.
 */
interface EndPointAdapter {

    suspend fun getActiveEndPoint(terminalParams: Map<String, String?>): ProcessMode

    fun resolveAuthURL(processMode: ProcessMode): String

    fun resolveTokenURL(processMode: ProcessMode): String

    fun resolveVoidURL(processMode: ProcessMode): String
}
