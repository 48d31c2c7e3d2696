/*
 * Wraps a session flow and passes on only sessions whose header reports a BLE connection, silently
 * dropping all others in order; each collection collects the source again.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.model.ConnectionInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class ConnectionFilteredFlow (private val source: Flow<SessionContext>) : Flow<SessionContext> {
    override suspend fun collect(collector: FlowCollector<SessionContext>) {
        source.collect {
            if (it.header.connectionType == ConnectionInfo.ConnectionType.BLE)
                collector.emit(it)
            else
                Unit // do nothing
        }
    }

}
