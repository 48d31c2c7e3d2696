/*
 * Streams firmware update progress for a device model: it waits for the first BLE session, emits a
 * checking step, works out the current firmware version, fetches OTA info for it, then forwards
 * the reader's event stream. Work starts only when the flow is collected.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.error.PaymentException
import com.calvotro.payment.api.session.FlowPaymentSession
import com.calvotro.payment.api.session.TransactionCoroutines
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.model2.SecureTimeApi
import javax.inject.Inject
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow

class UpdateStatusUseCase @Inject constructor(
    private val readerSource: FlowPaymentSession,
    private val processor: TransactionCoroutines,
    private val otaSource: SecureTimeApi
) {

    fun observeStatus(model: DeviceModel) = flow<ProcessUpdate.ProgressInfo> {
        // Only the first BLE session is used; if the state flow ends without one, collection fails
        // with PaymentException before any progress is emitted.
        val sessionContext = ConnectionFilteredFlow(readerSource.observeState()).firstOrNull() ?: throw PaymentException()
        emit(ProcessUpdate.ProgressInfo(ProcessUpdate.ProcessStep.CHECKING_FOR_UPDATE))

        // Throws if the header is null or not BLE device info.
        val header = sessionContext.header!! as BleDeviceInfo
        // Every branch falls back to "00000000": C600 reports its BLE firmware only when it is not
        // in DFU mode (advertising the update service).
        val firmwareVersion = when (model) {
            DeviceModel.C600 -> {
                // A null matchesService also takes the fallback, since only an explicit false
                // reads the header.
                if (header.matchesService == false) {
                    header.firmwareVersion
                } else {
                    "00000000"
                }
            }
            DeviceModel.C600_SB -> {
                val request = processor.fetchSessionState(sessionContext = sessionContext)
                // A null or empty secure board build also gives the fallback.
                request.buildVersion?.takeIf { it.isNotEmpty() } ?: "00000000"
            }
        } ?: "00000000"

        val otaInfo = otaSource.fetchOta(model, header.deviceId!!, firmwareVersion)
        emitAll(readerSource.streamEvents(sessionContext, model, otaInfo))
    }

    companion object
}
