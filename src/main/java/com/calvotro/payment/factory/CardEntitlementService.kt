package com.calvotro.payment.factory

import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.api.session.TransactionCoroutines
import io.reactivex.Observable
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.rx2.asObservable

/**
 * Observes session states and maps each one through the TransactionCoroutines store.
 * Fails with PaymentException when no session state is emitted.
 *
 * @property cardStore Transaction coroutine store for session state mapping
 * @property entitlementStore Session lifecycle store
 */
class CardEntitlementService @Inject constructor(
    private val cardStore: TransactionCoroutines,
    private val entitlementStore: SessionLifecycle
) {

    fun observeEntitlements(): Observable<ConnectionInfo> {
        return entitlementStore.observeState()
            .onEmpty { throw PaymentException() }
            .let { flow ->
                object : Flow<ConnectionInfo> {
                    override suspend fun collect(
                        collector: FlowCollector<ConnectionInfo>
                    ) {
                        flow.collect { session ->
                            val result = cardStore.fetchSessionState(session)
                            collector.emit(result)
                        }
                    }
                }
            }
            .asObservable()
    }
}
