/*
 * Derives key-loading settings from terminal parameter strings, runs commands through
 * RequestFilter and answers readiness checks for a terminal processor.
 */
package com.calvotro.payment.data.aid

import android.content.Context
import com.calvotro.payment.api.TerminalProcessor
import com.calvotro.payment.data.DeviceInfo2
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.DataFormat
import com.calvotro.payment.model.EncryptionFormat
import com.calvotro.payment.model.KeyLoadRequest
import com.calvotro.payment.model.KeyScheme
import com.calvotro.payment.model.SecEntryTypeInfo
import com.calvotro.payment.model.StoreResult
import com.calvotro.util.RequestFilter

class SecurityConfigProvider(private val context: Context, private val deviceInfo: DeviceInfo2) :
    TerminalProcessor {
    /**
     * TRANSARMOR is chosen whenever ENC_TYPE_SRED is anything but "00", an absent key included,
     * and the device is not BLE; otherwise the scheme is DUKPT. A non-numeric
     * TRANSACTION_OPERATION_MODE makes toInt throw.
     */
    override fun buildTerminalState(params: Map<String, String>): KeyLoadRequest {
        return KeyLoadRequest(
            if ("00" != params["ENC_TYPE_SRED"] && deviceInfo.supportedDevice != ConnectionInfo.ConnectionType.BLE) {
                KeyScheme.TRANSARMOR
            } else KeyScheme.DUKPT, DataFormat.FORMAT_0,
            if ("01" == params["ENC_FORMAT_SRED"]) EncryptionFormat.ENC_FORMAT_NEXO
            else EncryptionFormat.ENC_FORMAT_DEFAULT,
            params["TRANSACTION_OPERATION_MODE"]?.toInt() ?: 0
        )
    }

    /**
     * The command goes to RequestFilter.intercept, and the same fixed StoreResult is returned
     * whatever that call does.
     */
    override fun processCommand(command: String, info: SecEntryTypeInfo): StoreResult {
        RequestFilter.intercept(context, command, info.terminalParams)
        return StoreResult(false, false, false, 7)
    }

    /**
     * An absent DENY_COMPROMISED_TX counts as 1, so readiness defaults to true.
     */
    override fun isReady(params: Map<String, String>) =
        (params["DENY_COMPROMISED_TX"]?.toInt() ?: 1) == 1
}
