/*
 * Checks PaymentConverter. A Bluetooth reader's details go into a record and come back out of it.
 * Card status codes become card errors, entry errors or a display message, each with the expected
 * code, severity and text.
 */
package com.calvotro.payment.sdk.converter

import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.api.error.ResultException
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.ItemSplit
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.DeviceState
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaymentConverterTest {

    @Test
    fun aReaderRecordCarriesItsBluetoothFieldsAndComesBackFromTheRecord() {
        val reader = BleDeviceInfo(1, 2, "AA:BB:CC", "C600", false)
        reader.serialNo = "SN1"
        reader.batteryLevel = 80
        reader.setDfuMode(true)
        reader.sbId = "42"
        reader.deviceState = ConnectionInfo.DeviceState.ARMED
        reader.softwareVersions = listOf(
            ItemSplit(ItemSplit.ModuleType.L2_CONFIG_MODULE, "cfg", "4"),
            ItemSplit(ItemSplit.ModuleType.L1_MODULE, "l1", "1"))

        val record = PaymentConverter.toRecord(reader)
        assertEquals("AA:BB:CC", record.bluetoothIdentifier)
        assertEquals("C600", record.bluetoothName)
        assertEquals(true, record.dfuMode)
        assertEquals(DeviceState.ARMED, record.deviceState)
        // the components are listed by module type
        val versions = record.getJSONObject().getJSONObject("versionInfo").getJSONArray("elements")
        // The input lists the L2 config module first and L1 second, yet the output has l1 at index
        // 0 and version "4" at index 1.
        assertEquals("l1", versions.getJSONObject(0).getString("name"))
        assertEquals("4", versions.getJSONObject(1).getString("version"))

        // Converting the record back restores the address, serial number, battery level and DFU
        // mode; sbId and the device state are not checked on the way back.
        val back = PaymentConverter.fromRecord(record)
        assertEquals("AA:BB:CC", back.address)
        assertEquals("SN1", back.serialNo)
        assertEquals(80, back.batteryLevel)
        assertEquals(true, back.dfuMode())
    }

    @Test
    fun errorsKeepTheirCodeAndSeverity() {
        // two status codes share one card error code
        val first = PaymentConverter.toCardError(ProcessingException(CardStatusCode.x0B_INSERT_CARD.code, "insert"))
        // x0B and x1D are distinct status codes that both arrive at INSERT_CARD, at severity
        // ERROR, keeping the exception's message.
        val second = PaymentConverter.toCardError(ProcessingException(CardStatusCode.x1D_INSERT_CARD.code, "insert"))
        assertEquals(CardErrorCode.INSERT_CARD, first.errorCode)
        assertEquals(CardErrorCode.INSERT_CARD, second.errorCode)
        assertEquals(ErrorSeverity.ERROR, first.severity)
        assertEquals("insert", first.message)

        val timeout = PaymentConverter.toEntryError(ResultException(CardStatusCode.x99_TIMEOUT))
        assertEquals(CardErrorCode.TIMEOUT, timeout.errorCode)
        // Of the two codes tried, only the timeout gets its own entry error: insert-card, which
        // toCardError maps, becomes ERROR_NOT_DEFINED with the fixed text Not Defined.
        val other = PaymentConverter.toEntryError(ResultException(CardStatusCode.x0B_INSERT_CARD))
        assertEquals(CardErrorCode.ERROR_NOT_DEFINED, other.errorCode)
        assertEquals("Not Defined", other.message)

        val shown = PaymentConverter.toDisplayMessage("down", ErrorSeverity.FATAL)
        assertEquals("down", shown.message)
        assertEquals(ErrorSeverity.FATAL, shown.severity)
        // A display message carries the given text and severity but no code.
        assertNull(shown.code)
    }
}
