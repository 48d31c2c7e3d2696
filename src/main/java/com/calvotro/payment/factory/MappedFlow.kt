/*
 * Maps each source session to a permission result by loading a request from the session, sending
 * it to the secure time service, then emitting the updater's check of the session against that
 * response.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.session.SessionContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect

class MappedFlow(private val source: Flow<SessionContext>, private val owner: TransactionWatcher) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { session ->
            val request =
                owner.updater.loadResult(session)
            val timeResponse = owner.processor.requestTime(request)
            // Sessions are handled one at a time, each waiting for its emit.
            collector.emit(owner.updater.checkPermission(session, timeResponse))
        }
    }

}
