package com.calvotro.payment.factory

import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.api.session.FlowPaymentSession
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * Streams BleDeviceInfo events from the FlowPaymentSession for a given request.
 *
 * @property session Flow-based payment session
 */
class TransactionFlowSource @Inject constructor(
    private val session: FlowPaymentSession
) {
    fun observeTransaction(info: BleDeviceInfo): Flow<BleDeviceInfo> {
        return session.streamRequest(info)
    }
}
