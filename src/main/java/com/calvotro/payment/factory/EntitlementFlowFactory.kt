package com.calvotro.payment.factory

import com.calvotro.payment.api.session.FlowPaymentSession
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * Streams session responses from the FlowPaymentSession, always requested with
 * 600000 ms; the other arguments of [entitlementFlow] are not used.
 *
 * @property repository Flow-based payment session for response streaming
 */
class EntitlementFlowFactory @Inject constructor(
    private val repository: FlowPaymentSession
) {

    companion object {
        @JvmStatic
        fun entitlementFlow(
            factory: EntitlementFlowFactory,
            timeoutMillis: Long,
            retryCount: Int
        ): Flow<Any> {
            return factory.repository.streamResponses(600_000L)
        }
    }
}
