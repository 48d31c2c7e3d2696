/*
 * Extends SessionLifecycle with coroutine Flows: progress steps for a session, device model and
 * OTA info, BLE device responses given a Long timeout, and the responses to one request.
 */
package com.calvotro.payment.api.session

import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.OtaInfo
import com.calvotro.payment.model.ProcessUpdate
import kotlinx.coroutines.flow.Flow

interface FlowPaymentSession : SessionLifecycle {
    fun streamEvents(ctx: SessionContext, device: DeviceModel, ota: OtaInfo): Flow<ProcessUpdate.ProgressInfo>
    fun streamResponses(timeout: Long): Flow<BleDeviceInfo>
    fun streamRequest(request: BleDeviceInfo): Flow<BleDeviceInfo>
}
