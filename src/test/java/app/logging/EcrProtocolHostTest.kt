/*
 * Runs EcrProtocolHost against an in-memory Transport whose script answers each frame the host
 * writes, then inspects what was written. frame() and Peer.write share one frame layout, so they
 * must change together.
 */
package app.logging

import app.ecr.link.transport.Transport
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Frame checksums and the NAK/resend rule of the host, against a scripted peer.
 */
@RunWith(RobolectricTestRunner::class)
class EcrProtocolHostTest {

    /** A peer that answers each frame the host writes with the frames its script gives. */
    private class Peer(val answer: (pack: Int, frameNo: Int, data: ByteArray) -> List<ByteArray>) : Transport {
        val input = ArrayDeque<Byte>()
        val written = mutableListOf<ByteArray>()

        override fun isConnected() = true
        override fun flushInput() = input.clear()
        override fun write(data: ByteArray) {
            written += data
            // The pack number is read big-endian from bytes 2 and 3 (1000 arrives as 03 E8), the
            // frame number from byte 5, and the payload from byte 8 up to the checksum and
            // trailer.
            answer(data[3].toInt() and 0xFF or ((data[2].toInt() and 0xFF) shl 8), data[5].toInt() and 0xFF, data.copyOfRange(8, data.size - 2))
                .forEach { f -> f.forEach { input.addLast(it) } }
        }
        override fun read(len: Int): ByteArray {
            val out = ByteArrayOutputStream()
            while (out.size() < len && input.isNotEmpty()) out.write(input.removeFirst().toInt())
            return out.toByteArray()
        }
        override fun setReadTimeout(readTimeoutMs: Int) {}
        override fun close() {}
    }

    /**
     * Layout: 02, 01, pack high, pack low, 00, frame number, 00, one-byte length, data, checksum,
     * 03. The checksum XORs every byte before it; badChecksum XORs it again with 0x5A so it cannot
     * match.
     */
    private fun frame(pack: Int, frameNo: Int, data: ByteArray, badChecksum: Boolean = false): ByteArray {
        val f = byteArrayOf(2, 1, (pack shr 8).toByte(), pack.toByte(), 0, frameNo.toByte(), 0, data.size.toByte()) + data
        val xor = f.fold(0) { acc, b -> acc xor b.toInt() }
        return f + byteArrayOf((if (badChecksum) xor xor 0x5A else xor).toByte(), 3)
    }

    private val syncReply = frame(1, 1, byteArrayOf(0, 0, 4, 0, 0, 0, 1, 0))

    @Test
    fun aNakedFrameIsSentAgainUntilAcked() {
        var naks = 1
        val peer = Peer { pack, frameNo, _ ->
            when {
                pack == 1 -> listOf(syncReply)
                // naks-- reads 1 the first time, so only the first data frame is NAKed (0x15) and
                // its resend gets an ACK (6).
                naks-- > 0 -> listOf(frame(0, frameNo, byteArrayOf(0x15)))
                else -> listOf(frame(0, frameNo, byteArrayOf(6)))
            }
        }
        val host = EcrProtocolHost(peer, null)
        host.send(byteArrayOf(0x03, 0x01, 0x7F))
        // Keeps only frames with pack 1000 and drops the sync exchange on pack 1; the compare
        // needs toByte because 0xE8 is negative as a signed byte.
        val dataFrames = peer.written.filter { it[2].toInt() == 0x03 && it[3] == 0xE8.toByte() }
        assertEquals(2, dataFrames.size)
        assertArrayEquals(dataFrames[0], dataFrames[1])
        // The checksum byte is the XOR of head and data
        val f = dataFrames[0]
        assertEquals(f.copyOf(f.size - 2).fold(0) { a, b -> a xor b.toInt() }.toByte(), f[f.size - 2])
    }

    @Test
    fun aFrameWithABadChecksumIsNakedAndTheResentOneAccepted() {
        val good = frame(1000, 1, byteArrayOf(0x03, 0x01, 0, 0))
        val peer = Peer { pack, _, data -> if (pack == 0 && data[0].toInt() == 0x15) listOf(good) else emptyList() }
        // Queued before the host exists, so the first read sees the corrupted copy; the good one
        // arrives only as the answer to the host's NAK.
        peer.input.addAll(frame(1000, 1, byteArrayOf(0x03, 0x01, 0, 0), badChecksum = true).toList())
        val host = EcrProtocolHost(peer, null)
        assertArrayEquals(byteArrayOf(0x03, 0x01, 0, 0), host.receive())
        val confirms = peer.written.map { it[8].toInt() }
        assertEquals(listOf(0x15, 0x06), confirms)
    }

    @Test
    fun packNumberRestartsAt1000BeforeItReadsBackNegative() {
        val peer = Peer { _, _, _ -> emptyList() }
        val host = EcrProtocolHost(peer, null)
        host.packNo = Short.MAX_VALUE.toInt()
        // 32767 is the highest pack number two signed bytes hold, and the next step would read
        // back as -32768, so a frame with pack 1000 must be accepted next.
        peer.input.addAll(frame(Short.MAX_VALUE.toInt(), 1, byteArrayOf(0x03, 0x01, 0, 0)).toList())
        host.receive()
        peer.input.addAll(frame(1000, 1, byteArrayOf(0x03, 0x01, 0, 0)).toList())
        assertArrayEquals(byteArrayOf(0x03, 0x01, 0, 0), host.receive())
    }

    @Test
    fun aRepeatedFrameIsAckedWithItsOwnNumber() {
        val peer = Peer { _, _, _ -> emptyList() }
        // The first frame's trailing 03 is replaced by 23 and the frame is queued twice; the host
        // acks both copies with number 1 and joins their payload with frame 2's 00 00 into 03 01
        // 00 00.
        val first = frame(1000, 1, byteArrayOf(0x03, 0x01)).let { it.copyOf(it.size - 1) + 23.toByte() }
        peer.input.addAll((first + first + frame(1000, 2, byteArrayOf(0, 0))).toList())
        val host = EcrProtocolHost(peer, null)
        assertArrayEquals(byteArrayOf(0x03, 0x01, 0, 0), host.receive())
        // Frame 1, its repeat, then frame 2
        assertEquals(listOf(1, 1, 2), peer.written.map { it[5].toInt() })
    }
}
