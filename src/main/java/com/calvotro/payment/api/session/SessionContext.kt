package com.calvotro.payment.api.session

import com.calvotro.payment.model.ConnectionInfo

interface SessionContext {
    /**
     * Suspends, so it must run inside a coroutine, while the header lookup is a plain synchronous
     * call.
     */
    suspend fun encryptPayload(payload: ByteArray): ByteArray
    val header: ConnectionInfo
    /** The connected reader (its `model` picks the keypad layouts). */
    val device: ConnectionInfo get() = header
}
