/*
 * Checks CommandTransport and CommandDispatcher against a SessionContext whose encryptPayload
 * either replies at once or waits until cancelled. The first test shows a command's wire form: two
 * bytes from its CommandType, then its TLV, if any. The second test holds commands open on two
 * links and shows that closing one session ends only the command waiting on it. That command
 * completes with no value, and the blocking send throws instead.
 */
package com.calvotro.core.singleton

import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.kernel.transaction.dispatch.CommandDispatcher
import com.calvotro.emv.kernel.transaction.dispatch.CommandRequest
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.model.ConnectionInfo
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class CommandTransportTest {

    /** A link whose reader answers with [reply], or never answers when it is null. */
    private class Link(private val reply: ByteArray?) : SessionContext {
        /**
         * Records the bytes that reached the reader, so the test can check the exact payload sent.
         */
        val sent = CompletableDeferred<ByteArray>()
        val waiting = CountDownLatch(1)
        override val header = ConnectionInfo(ConnectionInfo.ConnectionType.BLE)
        override suspend fun encryptPayload(payload: ByteArray): ByteArray {
            sent.complete(payload)
            if (reply != null) return reply
            waiting.countDown()
            // Counts down first so the test knows the command is in flight, then suspends until
            // the session is closed and the wait is cancelled.
            awaitCancellation()
        }
    }

    private val transport = SingletonFactory.getInstance().get() as CommandTransport

    @Test
    fun `a command goes out as its two command bytes then its TLV, and the reader's reply comes back`() {
        val reply = byteArrayOf(0xDF.toByte(), 0xCC.toByte(), 0x01, 0x01, 0x00)
        val link = Link(reply)
        val request = CommandRequest(CommandType.PAY_GET_DATA, Tlv(0x9F02, byteArrayOf(0x12)))
        assertArrayEquals(reply, transport.send(link, request.encode()).payload)
        // The payload is the two command bytes 50 05 followed by the encoded TLV 9F02 01 12.
        assertArrayEquals(byteArrayOf(0x50, 0x05, 0x9F.toByte(), 0x02, 0x01, 0x12), link.sent.getCompleted())
        // A null TLV leaves just the two command bytes.
        assertArrayEquals(byteArrayOf(0xC0.toByte(), 0x01), CommandRequest(CommandType.CLOVER_CARD_PRESENT_STATUS, null).encode())
    }

    @Test
    fun `closing a session ends only the command waiting on it, which gets no reply`() {
        val link = Link(null)
        val other = Link(null)
        val waiting = CommandDispatcher.send(link, byteArrayOf(0x50, 0x04)).test()
        val otherWaiting = CommandDispatcher.send(other, byteArrayOf(0x50, 0x04)).test()
        // Waits until the command has reached the reader; closing earlier could race ahead of the
        // send.
        assertTrue(link.waiting.await(5, TimeUnit.SECONDS))

        transport.close(other)
        assertTrue(otherWaiting.awaitTerminalEvent(5, TimeUnit.SECONDS))
        // The command on link is still waiting, so closing other ended only its own command.
        assertFalse(waiting.isTerminated)

        transport.close(link)
        assertTrue(waiting.awaitTerminalEvent(5, TimeUnit.SECONDS))
        // The ended command completes without a value rather than with an error.
        waiting.assertNoValues().assertComplete()

        // the blocking front fails instead of answering
        val blocked = Link(null)
        // send blocks the test thread, so the close must come from another thread once the command
        // is in flight.
        val closer = Thread { blocked.waiting.await(); transport.close(blocked) }.apply { start() }
        assertThrows(NoSuchElementException::class.java) { transport.send(blocked, byteArrayOf(0x50, 0x04)) }
        closer.join()
    }
}
