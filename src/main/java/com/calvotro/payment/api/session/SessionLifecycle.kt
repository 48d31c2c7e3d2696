/*
 * Session lifecycle in coroutines: an untyped id, a Flow of contexts, a connection check that
 * declares ConnectionCheckException for Java callers, and disconnect.
 */
package com.calvotro.payment.api.session

import com.calvotro.payment.api.error.ConnectionCheckException
import kotlinx.coroutines.flow.Flow

interface SessionLifecycle {
    val sessionId: Any?
    fun observeState(): Flow<SessionContext>
    @Throws(ConnectionCheckException::class)
    suspend fun checkConnection(): Boolean
    suspend fun disconnect()
}
