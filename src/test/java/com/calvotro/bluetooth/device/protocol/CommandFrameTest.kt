/*
 * Checks that CommandFrame.parse tells a command by its text prefix and keeps the rest as payload
 * (null when nothing follows). It also checks that toWireBytes parses back to the same frame, and
 * that bytes without a known prefix give null.
 */
package com.calvotro.bluetooth.device.protocol

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CommandFrameTest {
    @Test
    fun `a frame is told by its command prefix and keeps what follows as payload`() {
        // The text after the BOOTLOADER_MODE prefix, here "1", is the payload.
        val frame = CommandFrame.parse("pin 3 1".toByteArray())!!
        assertEquals(CommandFrame.Command.BOOTLOADER_MODE, frame.command)
        assertArrayEquals("1".toByteArray(), frame.payload)

        val bare = CommandFrame.parse("enterdfu".toByteArray())!!
        assertEquals(CommandFrame.Command.DFU_MODE, bare.command)
        // A frame with no bytes after its prefix has a null payload, not an empty one.
        assertNull(bare.payload)
    }

    @Test
    fun `wire bytes parse back to the same command and payload`() {
        val sent = CommandFrame(CommandFrame.Command.SB_CONN, byteArrayOf(1, 2, 3))
        val received = CommandFrame.parse(sent.toWireBytes())!!
        assertEquals(CommandFrame.Command.SB_CONN, received.command)
        assertArrayEquals(byteArrayOf(1, 2, 3), received.payload)
    }

    @Test
    fun `bytes that start with no known prefix are not a frame`() {
        // A near miss ("pin 5 1") and a bare "pin" both yield null instead of an exception.
        assertNull(CommandFrame.parse("pin 5 1".toByteArray()))
        assertNull(CommandFrame.parse("pin".toByteArray()))
    }
}
