package com.calvotro.bluetooth.device.connection

import android.os.SystemClock
import com.calvotro.core.singleton.CommandType
import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.kernel.transaction.dispatch.CommandRequest
import com.calvotro.emv.transaction.command.CloverCommand
import com.calvotro.payment.api.error.SecurityViolationException
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.tip.rpc.message.PaymentMessage
import java.time.Duration
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock

/** Scan, connect and setup, a command round trip, the multipart split and the late-reply timeout. */
@RunWith(RobolectricTestRunner::class)
class ReaderLinkTest : ReaderTestBase() {
    @Test
    fun scanFindsTheReader() {
        // The first scan result is the single one added in setup, which is built from the reader's
        // own advertisement.
        val found = io { session.scan().first() }
        assertEquals(reader.address, found.address)
        assertEquals(reader.name, found.modelName)
        assertEquals(false, found.matchesService)
    }

    @Test
    fun connectAndSetupReachReady() {
        // The transport's header carries the device info gathered during setup.
        val transport = connect()
        val info = transport.header as BleDeviceInfo
        assertEquals("RP450-0001", info.serialNumber)
        assertEquals("2.3.1", info.firmwareVersion)
        assertEquals("1.8.0", info.softwareVersion)
        assertTrue(reader.secureBoardOn)
    }

    @Test
    fun commandFrameRoundTrip() {
        val transport = connect()
        // The reader will answer with this TLV: tag 5A, length 2, value 47 61.
        reader.cardData = byteArrayOf(0x5A, 0x02, 0x47, 0x61)
        // The encoded request goes to the reader through the transport. The reply is a TLV list: a
        // status under DFCC01, plus the card data.
        val reply = Tlv.parse(io {
            transport.encryptPayload(CommandRequest(CommandType.CLOVER_FETCH_CARD_DATA, null).encode())
        })
        assertEquals(CloverCommand.OK.code, reply.findByTag(0xDFCC01)!!.value[0])
        assertArrayEquals(byteArrayOf(0x47, 0x61), reply.findByTag(0x5A)!!.value)
        // The secure board off, the session refuses RPC traffic.
        io { session.disconnect() }
        // After the disconnect, the same call fails with a TRANSFER violation instead of reaching
        // the reader.
        val refused = io { runCatching { transport.encryptPayload(CommandRequest(CommandType.CLOVER_FETCH_CARD_DATA, null).encode()) } }
        assertEquals(SecurityViolationException.ViolationReason.TRANSFER,
            (refused.exceptionOrNull() as SecurityViolationException).reason)
    }

    @Test
    fun multipartSplitAndTimeout() {
        connect()
        val blob = ByteArray(10000) { it.toByte() }
        val reply = PaymentMessage.parse(io {
            manager.exchangeRpc(PaymentMessage(PaymentMessage.Type.VERIFY_TBLOB_AND_SET_TIME, blob).toBytes())
        })
        // The test expects this 10000-byte request to reach the reader in three multipart chunks
        // of these sizes. The reader then reassembles the blob unchanged.
        assertEquals(listOf(4088, 4088, 1848), reader.multipartChunks.map { it.size })
        assertArrayEquals(blob, reader.timeBlob)
        assertEquals(PaymentMessage.Status.SUCCESS, reply.status)
        assertEquals(1, reply.payload[0].toInt())
        // A reply that comes only once the 60 s wait has run out is a timeout.
        beforeReply = { Thread.sleep(300); ShadowSystemClock.advanceBy(Duration.ofSeconds(60)) }
        val late = io { runCatching { manager.exchangeRpc(PaymentMessage(PaymentMessage.Type.CLOVER_GET_BUILD_VERSION, byteArrayOf(0)).toBytes()) } }
        assertEquals(SecurityViolationException.ViolationReason.TIMEOUT,
            (late.exceptionOrNull() as SecurityViolationException).reason)
        // Confirms that the clock was really advanced, so the timeout came from the 60 s wait.
        assertTrue(SystemClock.uptimeMillis() >= 60_000)
    }

    @Test
    fun cancelSendsItsStopsAndSucceeds() {
        connect()
        val reply = PaymentMessage.parse(io {
            // A cancel carries no payload. The reader answers SUCCESS with the single payload
            // character "1".
            manager.exchangeRpc(PaymentMessage(PaymentMessage.Type.CANCEL, null).toBytes())
        })
        assertEquals(PaymentMessage.Status.SUCCESS, reply.status)
        assertArrayEquals("1".toByteArray(), reply.payload)
    }
}
