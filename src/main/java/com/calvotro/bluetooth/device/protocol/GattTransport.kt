/*
 * Adapts device info and a suspend byte function to SessionContext: header returns the device
 * info, and encryptPayload hands its bytes to that function.
 */
package com.calvotro.bluetooth.device.protocol

import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.api.session.SessionContext

class GattTransport(
    private val connection: BleDeviceInfo,
    private val transport: suspend (ByteArray) -> ByteArray,
) : SessionContext {
    override val header: ConnectionInfo get() = connection

    override suspend fun encryptPayload(bytes: ByteArray): ByteArray = transport.invoke(bytes)
}
